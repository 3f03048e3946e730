/*
 * Creates a full-size FIT_CENTER ImageView as its first child at construction and stacks one
 * TaggedProductView per product on top of it. Each tag carries its product as its view tag and
 * receives the editing listener set beforehand. removeAllTaggedProductViews strips only tag views
 * and leaves the image. Taps on the area are handled by the parent class.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.widget.custom.TaggedProductView;

/**
 * A photo (getContentView) with its product tags on top; addTaggedProductView places the tag of
 * one of its products.
 */
public class TaggedProductImageViewContainer extends TaggedProductContainer {
    private ImageView contentView;
    /**
     * Handed to each tag when it is created, so setting it later does not reach tags already
     * added.
     */
    private TaggedProductView.EditTagProductListener editTagProductListener;

    public TaggedProductImageViewContainer(Context context) {
        super(context);
        init(context);
    }

    public TaggedProductImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        contentView = new ImageView(context);
        contentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getContentView() {
        return contentView;
    }

    public void setEditTagProductListener(TaggedProductView.EditTagProductListener listener) {
        this.editTagProductListener = listener;
    }

    public void removeAllTaggedProductViews() {
        // Walks backwards so that removing a child does not shift the indices still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof TaggedProductView) {
                removeViewAt(i);
            }
        }
    }

    /** Adds the tag of one product of the photo, in a photo box of width x height. */
    public void addTaggedProductView(MediaIdentifier product, int width, int height) {
        // A null product adds nothing.
        if (product == null) {
            return;
        }
        TaggedProductView tag = new TaggedProductView(getContext());
        tag.setData(product);
        tag.setTag(product);
        tag.setEditTagProductListener(editTagProductListener);
        // The given width and height go to the tag along with the product's location; the image's
        // own size is not consulted here.
        tag.setLocation(product.getProductLocation(), width, height);
        addView(tag);
    }
}
