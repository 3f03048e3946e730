/*
 * Remembers the last resource id set through setImageResource so getImagesRes can hand it out.
 * Images set by other means do not update that id. setProgress scales the view about its pivot
 * from a clamped progress.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Picture that zooms in as the page scrolls: setProgress (0 to 100) scales it from 100% to 115%.
 * getImagesRes gives the picture's resource ids for a full-screen viewer.
 */
public class TransformImageView extends AppCompatImageView {
    private static final float MAX_EXTRA_SCALE = 0.15f;
    private int imageRes;
    private int progress;

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.imageRes = resId;
    }

    public int[] getImagesRes() {
        // A resource id of 0 yields an empty array.
        return imageRes != 0 ? new int[]{imageRes} : new int[0];
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // Example: progress 40 gives 1 + 0.15 × 0.4 = 1.06, and 150 clamps to 100 for 1.15.
        // Scaling changes only how the view is drawn, not its layout size.
        float scale = 1f + MAX_EXTRA_SCALE * this.progress / 100f;
        setScaleX(scale);
        setScaleY(scale);
    }

    public int getProgress() {
        return progress;
    }
}
