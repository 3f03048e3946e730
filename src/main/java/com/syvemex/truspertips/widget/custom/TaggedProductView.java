/*
 * Draws a tappable, rounded, semi-transparent label over a photo at a point given as fractions of
 * the photo's size. setData sets the caption, setLocation places the view inside its parent, and
 * startAnimation fades it in. A tap goes to one click listener set in the constructor, which reads
 * the listener and data fields only at tap time, so they may be set in any order after
 * construction.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * A product tag on a tip's photo: a small label placed at the product's relative location. A tap
 * goes to the EditTagProductListener when one is set (editing), else opens the product.
 */
public class TaggedProductView extends FrameLayout {

    public interface EditTagProductListener {
        void onClickProduct(android.view.View view);
    }

    private final TextView labelView;
    private MediaIdentifier data;
    private MessageData messageData;
    private EditTagProductListener editTagProductListener;

    public TaggedProductView(Context context) {
        this(context, null);
    }

    public TaggedProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelView = new TextView(context);
        labelView.setTextColor(0xffffffff);
        labelView.setTextSize(12);
        // 6 dp in pixels, used as horizontal padding, halved for vertical padding, and as the
        // corner radius.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        labelView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xaa000000);
        bg.setCornerRadius(pad);
        labelView.setBackground(bg);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            // An edit listener, when set, takes every tap, so the product page is never opened
            // while one is set.
            if (editTagProductListener != null) {
                editTagProductListener.onClickProduct(this);
            } else if (data != null && data.getAssetProductData() != null
                    && !TextUtils.isEmpty(data.getAssetProductData().getS1())) {
                // Opens only when the tag's asset product data has a non-empty getS1 value,
                // passing that value as the product to open.
                IntentManager.Product.openProductDetails(getContext(), null, data.getAssetProductData().getS1(), null);
            }
        });
    }

    public void setEditTagProductListener(EditTagProductListener listener) {
        this.editTagProductListener = listener;
    }

    public void setMessageData(MessageData messageData) {
        this.messageData = messageData;
    }

    public void setData(MediaIdentifier data) {
        this.data = data;
        String name = data == null ? null : data.getCaption();
        // Null data or a missing or empty caption shows the label "Product".
        labelView.setText(TextUtils.isEmpty(name) ? "Product" : name);
    }

    public MediaIdentifier getData() {
        return data;
    }

    /** Places the tag at location (fractions of width and height) inside a box of that size. */
    public void setLocation(double[] location, int width, int height) {
        // FrameLayout params with top-left gravity, so the margins below run from the parent's
        // top-left corner to the tag's top-left corner.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        // A null or too-short location leaves both margins 0, putting the tag at the top-left
        // corner. Example: {0.25, 0.5} in an 800×600 box gives leftMargin 200 and topMargin 300.
        if (location != null && location.length >= 2) {
            lp.leftMargin = (int) (location[0] * width);
            lp.topMargin = (int) (location[1] * height);
        }
        setLayoutParams(lp);
    }

    /** Fades the tag in. */
    public void startAnimation() {
        // Alpha 0 to 1 over 400 ms; this no-argument overload builds its own animation and hands
        // it to View.startAnimation.
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(400);
        startAnimation(fade);
    }
}
