/*
 * Shows a swipeable, full-screen set of pictures built once from the launching intent. initData
 * fills the images list from the "images" extra, or else from the "medias" tip. It reads the
 * optional "imagesRes" ids and installs a pager adapter that makes one ImageView per page.
 * setEvent keeps the "n / count" label in step with the page that is showing.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture browser, one picture a page, starting at "position". The pictures are the
 * "images" (urls or file paths), else the "medias" tip's media; "imagesRes" gives a drawable per
 * page, shown where there is no picture. A tap closes it.
 */
public class MPPictuerBrowserActivity extends BasicActivity {

    /**
     * Page sources in page order; an entry may be empty, in which case that page falls back to the
     * imagesRes entry at the same index.
     */
    protected final List<String> images = new ArrayList<>();
    protected int[] imagesRes;
    private ViewPager viewPager;
    private TextView indexView;

    /**
     * The layout is set before super.onCreate, so it is already in place when the base activity's
     * setup runs and initView's lookups find their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mp_pictuer_browser);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.picture_browser_pager);
        indexView = findViewById(R.id.picture_browser_index);
    }

    @Override
    protected void initData() {
        // The "images" extra, when present, wins outright: the "medias" tip is then never read,
        // even if the array is empty.
        String[] paths = getIntent().getStringArrayExtra("images");
        if (paths != null) {
            for (String path : paths) {
                images.add(path);
            }
        } else if (getIntent().getSerializableExtra("medias") instanceof MessageData) {
            List<MediaIdentifier> medias = ((MessageData) getIntent().getSerializableExtra("medias")).getMediaIdentifierList();
            if (medias != null) {
                for (MediaIdentifier media : medias) {
                    // Each media contributes its main URL, or its thumbnail URL when the main one
                    // is empty, so the list keeps one entry per media.
                    images.add(TextUtils.isEmpty(media.getMainURL()) ? media.getThumbnailURL() : media.getMainURL());
                }
            }
        }
        imagesRes = getIntent().getIntArrayExtra("imagesRes");
        // The pager shows as many pages as the longer of the two sources. For example, 2 paths and
        // 3 resource ids give 3 pages, and page 2 is drawn from imagesRes[2].
        final int count = Math.max(images.size(), imagesRes == null ? 0 : imagesRes.length);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // its key by identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Positions past the end of the path list get a null path, which sends them to the
                // resource fallback; a page with neither stays blank but still closes the browser
                // on tap.
                String path = position < images.size() ? images.get(position) : null;
                if (!TextUtils.isEmpty(path)) {
                    TaImageLoader.load2(container.getContext(), path, imageView);
                } else if (imagesRes != null && position < imagesRes.length) {
                    imageView.setImageResource(imagesRes[position]);
                }
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Only a start page inside 1..count-1 is applied; 0 is already the pager's default, and an
        // out-of-range value leaves the first page showing.
        if (position > 0 && position < count) {
            viewPager.setCurrentItem(position);
        }
        showIndex(viewPager.getCurrentItem(), count);
    }

    @Override
    protected void setEvent() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The count is read back from the adapter that initData installed, so it matches
                // the number of pages.
                showIndex(position, viewPager.getAdapter().getCount());
            }
        });
    }

    /**
     * Shows a 1-based index, so position 0 of 3 reads "1 / 3"; with a single page or none the
     * label is hidden.
     */
    private void showIndex(int position, int count) {
        indexView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        indexView.setText((position + 1) + " / " + count);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
