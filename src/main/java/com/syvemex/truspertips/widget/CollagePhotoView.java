/*
 * Keeps a URL per side in images and an ImageView per side in slots, at matching indexes, and show
 * copies an entry into its view. Taps go through onSlotClick, which either completes a swap that a
 * long press started (exchangeFrom) or selects the tapped side. A swap moves only the URLs and
 * reloads both views, then reports the two indexes to the listener.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * Two photos side by side for a before/after comparison. A tap on a side selects it and is
 * reported with its index; a long press on one side then a tap on the other swaps them
 * (onImagesExchanged). A cover drawable can lie over both.
 */
public class CollagePhotoView extends FrameLayout {

    public interface CollagePhotoListener {
        void onClick(View me, int which);

        void onImagesExchanged(int first, int second);
    }

    private static final int SLOTS = 2;
    private final ImageView[] slots = new ImageView[SLOTS];
    /**
     * Index 0 is the left side and 1 the right; a null entry means an empty side.
     */
    private final String[] images = new String[SLOTS];
    private final ImageView coverView;
    private CollagePhotoListener listener;
    /**
     * The side a long press marked for swapping, or -1 when none is pending.
     */
    private int exchangeFrom = -1;

    public CollagePhotoView(Context context) {
        this(context, null);
    }

    public CollagePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < SLOTS; i++) {
            final int which = i;
            ImageView slot = new ImageView(context);
            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            slot.setBackgroundColor(0xffeeeeee);
            slot.setPadding(2, 2, 2, 2);
            slot.setOnClickListener(v -> onSlotClick(which));
            // Returning true consumes the long press so no click follows it; the dimmed side stays
            // at 0.6 until a swap or a reset.
            slot.setOnLongClickListener(v -> {
                exchangeFrom = which;
                v.setAlpha(0.6f);
                return true;
            });
            slots[i] = slot;
            // Zero width with weight 1 splits the row evenly between the two sides.
            row.addView(slot, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setVisibility(GONE);
        // Added after the row so it draws on top; with no click listener it does not take touches,
        // so they reach the photos beneath.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Without a set height the collage is as high as one side is wide: two square photos. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: at width 1080, any height that is not exact becomes exactly 540, so each
            // side is 540 by 540.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / SLOTS, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void onSlotClick(int which) {
        // A tap on the other side after a long press swaps them; a tap on the same side falls
        // through and only selects it.
        if (exchangeFrom >= 0 && exchangeFrom != which) {
            int first = exchangeFrom;
            // Cleared before the swap and the callback, so the next tap starts fresh.
            exchangeFrom = -1;
            String t = images[first];
            images[first] = images[which];
            images[which] = t;
            show(first);
            show(which);
            // Only the long-pressed side was dimmed for the swap, so only that side is restored.
            slots[first].setAlpha(1f);
            if (listener != null) {
                listener.onImagesExchanged(first, which);
            }
            return;
        }
        exchangeFrom = -1;
        for (int i = 0; i < SLOTS; i++) {
            slots[i].setSelected(i == which);
            // Example: tapping side 1 selects it at 0.8 alpha and restores side 0 to full alpha.
            slots[i].setAlpha(i == which ? 0.8f : 1f);
        }
        if (listener != null) {
            listener.onClick(this, which);
        }
    }

    public void setListener(CollagePhotoListener listener) {
        this.listener = listener;
    }

    public void setImage(int which, String url) {
        // Indexes other than 0 and 1 are ignored.
        if (which < 0 || which >= SLOTS) {
            return;
        }
        images[which] = url;
        show(which);
    }

    private void show(int which) {
        if (images[which] == null) {
            // A null URL empties the side.
            slots[which].setImageDrawable(null);
        } else {
            TaImageLoader.load(getContext(), images[which], slots[which], ImageView.ScaleType.CENTER_CROP);
        }
    }

    /** True once every side has a photo. */
    public boolean isReady() {
        // Example: with only the left photo set, the right entry is null and this returns false; a
        // swap never changes the answer.
        for (String image : images) {
            if (image == null) {
                return false;
            }
        }
        return true;
    }

    public void clearSelectedView() {
        exchangeFrom = -1;
        for (ImageView slot : slots) {
            slot.setSelected(false);
            slot.setAlpha(1f);
        }
    }

    public void setCoverView(int drawableRes) {
        // 0 or a negative value hides the cover.
        if (drawableRes > 0) {
            coverView.setImageResource(drawableRes);
            coverView.setVisibility(VISIBLE);
        } else {
            coverView.setVisibility(GONE);
        }
    }
}
