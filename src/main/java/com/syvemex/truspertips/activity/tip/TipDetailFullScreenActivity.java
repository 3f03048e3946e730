/*
 * Collects a tip's picture media into pictures and shows them in a ViewPager, whose inline
 * PagerAdapter builds one ImageView per page. The tip is read from the intent, or fetched once by
 * its key through the base class. Non-picture media are skipped, so page numbers count pictures
 * only.
 */
package com.syvemex.truspertips.activity.tip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.VerticalTipModel;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * A tip's pictures full screen, one a page, opened at the picture Constants.INTENT_INDEX; the tip
 * comes as Constants.INTENT_TIP, or as Constants.INTENT_TIP_KEY when it is too large for an
 * intent. A tap closes the page.
 */
public class TipDetailFullScreenActivity extends BasicActivity {

    private ViewPager viewPager;
    private final List<MediaIdentifier> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tip_detail_full_screen);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        MessageData tip = (MessageData) getIntent().getSerializableExtra(Constants.INTENT_TIP);
        String tipKey = getIntent().getStringExtra(Constants.INTENT_TIP_KEY);
        // The key is used only when no tip object came in the intent.
        if (tip == null && !TextUtils.isEmpty(tipKey)) {
            tip = getLargeMessageDataOnce(tipKey);
        }
        // A missing tip or media list leaves pictures empty, and the pager then shows no pages.
        if (tip != null && tip.getMediaIdentifierList() != null) {
            for (MediaIdentifier media : tip.getMediaIdentifierList()) {
                // For example, media [picture, video, picture] gives two pages, so the index
                // refers to a position among pictures, not among all media.
                if (VerticalTipModel.getTypeByMediaIdentifier(media) == VerticalTipModel.TYPE.TYPE_PICTURE) {
                    pictures.add(media);
                }
            }
        }
        // pictures is filled before the adapter is set and never changes afterwards, so getCount
        // stays stable without notifyDataSetChanged.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap on any picture closes the page.
                imageView.setOnClickListener(v -> finish());
                Glide.with(getContext()).load(pictures.get(position).getCover(2)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added, so pages the pager drops leave
                // the container.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an out-of-range index to the valid pages; with no pictures, the default
        // 0 shows nothing.
        viewPager.setCurrentItem(getIntent().getIntExtra(Constants.INTENT_INDEX, 0));
    }
}
