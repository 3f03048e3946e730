/*
 * Shows the three selfies held in TakeSelfiesFragment.photos, each with a tap-to-view and a retake
 * action, and enables the bottom button only when all three photo files exist. initData creates
 * the three slot views once. onResume reloads them through updateData, so returning from a retake
 * shows the new image. Retake and upload are handed to the parent fragment and happen only when
 * this fragment is nested in a TakeSelfiesFragment.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReviewsSelfiesFragment extends BasicFragment {

    /* ui */
    protected TextView topLabel;
    protected TextView descView;
    protected TextView button;
    protected LinearLayout imageLayout;

    /**
     * Wraps one inflated selfie slot with its image and its retake label.
     */
    public static class PhotoItemViewHolder extends BasicViewHolder<Object> {

        public ImageView imageView;
        public TextView retakeView;

        public PhotoItemViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.layout_review_selfies_item, null));
        }

        public PhotoItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            imageView = (ImageView) findViewById(R.id.image);
            retakeView = (TextView) findViewById(R.id.retake);

            // Each slot is half the screen wide and 1.3 times as tall; on a 1080 px wide screen
            // that is 540 by 702 px, with a 20 dp gap below.
            int width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.3));
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.bottomMargin = TrusperUtils.dip2px(mContext, 20);
            convertView.setLayoutParams(layoutParams);
        }
    }

    /* data */
    protected List<PhotoItemViewHolder> photoVH = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_review_selfies, null);
        return rootView;
    }

    @Override
    protected void initView() {
        topLabel = (TextView) findViewById(R.id.top_label);
        descView = (TextView) findViewById(R.id.desc);
        button = (TextView) findViewById(R.id.bottom_button);
        imageLayout = (LinearLayout) findViewById(R.id.images);
    }

    @Override
    protected void initData() {
        photoVH.clear();
        imageLayout.removeAllViews();

        // There are exactly three slots; position is copied to a final local so each listener
        // keeps its own index.
        for (int i = 0; i < 3; ++i) {
            PhotoItemViewHolder viewHolder = new PhotoItemViewHolder(getContext());
            photoVH.add(viewHolder);
            imageLayout.addView(viewHolder.itemView);
            final int position = i;
            viewHolder.imageView.setOnClickListener(v -> showPhoto(position));
            viewHolder.retakeView.setOnClickListener(v -> retakePhoto(position));
        }

        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateData();
    }

    protected void updateData() {
        boolean isAllExist = true;
        for (int i = 0; i < 3; ++i) {
            // A slot counts as present only if its path is non-empty and the file is on disk; any
            // missing slot shows the placeholder and keeps the button disabled.
            String photo = TakeSelfiesFragment.photos.get(i);
            PhotoItemViewHolder viewHolder = photoVH.get(i);
            if (!TextUtils.isEmpty(photo) && new File(photo).exists()) {
                // The image is cleared before loading so a stale picture does not stay when the
                // path changes.
                viewHolder.imageView.setImageURI(null);
                TaImageLoader.load2(getContext(), photo, viewHolder.imageView);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.media_placeholder);
                isAllExist = false;
            }
        }
        button.setEnabled(isAllExist);
    }

    protected void showPhoto(int index) {
        // Null paths become empty strings so the browser always gets three entries and the tapped
        // position still lines up.
        String[] photos = new String[3];
        for (int i = 0; i < 3; ++i) {
            photos[i] = TakeSelfiesFragment.photos.get(i);
            if (photos[i] == null) {
                photos[i] = "";
            }
        }

        // The picture browser is started with all three paths under "images" and the tapped slot
        // under "position".
        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
        intent.putExtra("images", photos);
        intent.putExtra("position", index);
        startActivity(intent);
    }

    protected void retakePhoto(int index) {
        // When the parent is not a TakeSelfiesFragment, retake does nothing.
        if (getParentFragment() instanceof TakeSelfiesFragment) {
            ((TakeSelfiesFragment) getParentFragment()).takeAPhoto(index);
        }
    }

    @Override
    protected void setEvent() {

        // Upload is delegated to the parent the same way, so the button has no effect when this
        // fragment stands alone.
        button.setOnClickListener(v -> {
            if (getParentFragment() instanceof TakeSelfiesFragment) {
                ((TakeSelfiesFragment) getParentFragment()).uploadPhotos();
            }
        });
    }
}
