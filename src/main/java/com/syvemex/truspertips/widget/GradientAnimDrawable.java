/*
 * Keeps its own reference to the layer array so setProgress can set the alpha of the first two
 * layers directly. draw paints every layer itself, in array order, instead of running the
 * transition's timed fade.
 */
package com.syvemex.truspertips.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Crossfade between two drawables (e.g. a light and a dark icon as a title bar turns opaque):
 * setProgress from 0 (first) to 1 (second).
 */
public class GradientAnimDrawable extends TransitionDrawable {
    private final Drawable[] drawables;

    public GradientAnimDrawable(Drawable[] drawables) {
        super(drawables);
        this.drawables = drawables;
        setCrossFadeEnabled(true);
    }

    public void setProgress(float progress) {
        // Example: progress 0.3 gives (int) 76.5 = 76, so the first layer draws at 179 and the
        // second at 76. Out-of-range values clamp, so 1.7 acts as 1.
        int alpha = (int) (255 * Math.max(0f, Math.min(1f, progress)));
        // With fewer than two layers no alpha changes and only a redraw is requested.
        if (drawables.length > 1) {
            drawables[0].setAlpha(255 - alpha);
            drawables[1].setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        for (Drawable drawable : drawables) {
            drawable.draw(canvas);
        }
    }
}
