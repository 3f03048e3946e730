/*
 * Shows one image large and closes the page when the image is tapped.
 */
package com.syvemex.truspertips.activity.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A profile's picture (or background) shown large: Constants.INTENT_IMG_CONTENT, else the
 * thumbnail Constants.INTENT_IMG_THUMBNAIL_CONTENT. A tap closes it.
 */
public class ShowHeadImageActivity extends BasicActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_head_image);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        imageView = findViewById(R.id.head_image);
    }

    @Override
    protected void initData() {
        // The full image is preferred and the thumbnail is the fallback. When both are empty
        // nothing is loaded, but a tap still closes the page.
        String url = getIntent().getStringExtra(Constants.INTENT_IMG_CONTENT);
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(Constants.INTENT_IMG_THUMBNAIL_CONTENT);
        }
        if (!TextUtils.isEmpty(url)) {
            TaImageLoader.load2(this, url, imageView);
        }
    }

    @Override
    protected void setEvent() {
        imageView.setOnClickListener(v -> finish());
    }
}
