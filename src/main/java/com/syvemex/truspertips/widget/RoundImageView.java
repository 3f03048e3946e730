/*
 * On each draw, clips the image drawing to a rounded rectangle the size of the view, rebuilding
 * the path from the current radii. With both radii at zero it draws without clipping. The path and
 * rectangle are fields reused across draws.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with rounded corners: setRound gives the corner radii; setRoundAll(false) rounds only
 * the top corners.
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Horizontal and vertical radius in pixels for each rounded corner; both are 0 by default, so
     * nothing is clipped.
     */
    protected float roundX;
    protected float roundY;
    protected boolean roundAll = true;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRound(int roundX, int roundY) {
        this.roundX = roundX;
        this.roundY = roundY;
        invalidate();
    }

    public void setRoundAll(boolean roundAll) {
        this.roundAll = roundAll;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundX > 0 || roundY > 0) {
            clipPath.reset();
            rect.set(0, 0, getWidth(), getHeight());
            // Radii pairs run top-left, top-right, bottom-right, bottom-left, so the second array
            // rounds only the top corners.
            float[] radii = roundAll
                    ? new float[]{roundX, roundY, roundX, roundY, roundX, roundY, roundX, roundY}
                    : new float[]{roundX, roundY, roundX, roundY, 0, 0, 0, 0};
            clipPath.addRoundRect(rect, radii, Path.Direction.CW);
            // Saving before the clip and restoring after keeps the clip from affecting whatever
            // the canvas draws next. Only the image content is clipped; the background is drawn
            // outside onDraw and keeps square corners.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
