/*
 * Shows one picture of a tip, fitted inside its view, with the base page's caption line under it;
 * the image URL comes from the page's media item.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.AspectRatioImageView;

/**
 * A picture page of a tip.
 */
public class TipImagePageView extends BaseTipPageView {
    protected AspectRatioImageView imageView;

    public TipImagePageView(Context context) {
        super(context);
        // Set after the base constructor, which has already called getContentView.
        type = TipPageFactory.TYPE_IMAGE;
    }

    public TipImagePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = TipPageFactory.TYPE_IMAGE;
    }

    @Override
    protected View getContentView() {
        // Runs inside the base constructor; imageView has no initializer, so the value set here
        // survives.
        imageView = new AspectRatioImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    protected void bindData(MessageData data, MediaIdentifier mediaIdentifier) {
        super.bindData(data, mediaIdentifier);
        // Without a media item only the caption is reset, and the previous picture stays.
        if (mediaIdentifier != null) {
            TaImageLoader.load(getContext(), mediaIdentifier.getMainURL(), imageView, ImageView.ScaleType.FIT_CENTER);
        }
    }
}
