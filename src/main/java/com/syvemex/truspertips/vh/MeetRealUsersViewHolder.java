/*
 * Makes two transformable images open a picture browser when tapped. initView looks up both images
 * and their magnify overlays and gives each image its own click listener.
 * TrusperUtils.delegateClick routes a tap on each overlay to its image. clickImage then starts
 * MPPictuerBrowserActivity with that image's getImagesRes() value.
 */
package com.syvemex.truspertips.vh;

import android.content.Intent;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.TransformImageView;

public class MeetRealUsersViewHolder extends CustomBaseViewHolder {

    public View magnifyLayout1;
    public View magnifyLayout2;

    public TransformImageView transformImageView1;
    public TransformImageView transformImageView2;

    public MeetRealUsersViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        transformImageView1 = (TransformImageView) findViewById(R.id.transform_image_1);
        transformImageView2 = (TransformImageView) findViewById(R.id.transform_image_2);
        magnifyLayout1 = findViewById(R.id.magnify_layout_1);
        magnifyLayout2 = findViewById(R.id.magnify_layout_2);
        // Each image is null-checked because findViewById finds nothing when the layout lacks that
        // id. Each listener passes its own image, so the browser receives the tapped image's
        // resources.
        if (transformImageView1 != null) {
            transformImageView1.setOnClickListener(v -> clickImage(transformImageView1));
        }
        if (transformImageView2 != null) {
            transformImageView2.setOnClickListener(v -> clickImage(transformImageView2));
        }
        TrusperUtils.delegateClick(magnifyLayout1, transformImageView1);
        TrusperUtils.delegateClick(magnifyLayout2, transformImageView2);
    }

    /**
     * This method is protected, so a subclass can change what a tap opens. A null image does
     * nothing.
     */
    protected void clickImage(TransformImageView transformImageView) {
        if (transformImageView == null) {
            return;
        }
        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
        // The browser has to read the resources under this same imagesRes key.
        intent.putExtra("imagesRes", transformImageView.getImagesRes());
        getContext().startActivity(intent);
    }
}
