/*
 * Draws a grey half-circle track with a coloured arc over it whose sweep follows the stored
 * percentage. setPercentage clamps the value and redraws, and onDraw takes its size from the
 * view's width only.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Half-circle meter of a challenge's progress (0 to 100 percent).
 */
public class ChallengeProgressMeterView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percentage;

    public ChallengeProgressMeterView(Context context) {
        this(context, null);
    }

    public ChallengeProgressMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xffe0e0e0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffff6f61);
    }

    public void setPercentage(double percentage) {
        // Clamped to the 0–100 range: 130 becomes 100 and -5 becomes 0.
        this.percentage = (float) Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2;
        // The square is inset by half the stroke so the line is not cut at the edges. It is sized
        // from the width only, so the arc fills the top half and needs a height of about half the
        // width.
        rect.set(half, half, getWidth() - half, getWidth() - half);
        // Starts at 180°, the left end, and sweeps 180° clockwise over the top to the right end.
        canvas.drawArc(rect, 180, 180, false, trackPaint);
        // Example: 50 percent sweeps 90°, ending at the top.
        canvas.drawArc(rect, 180, 180 * percentage / 100f, false, progressPaint);
    }
}
