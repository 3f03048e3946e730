/*
 * Custom-drawn bar: onDraw paints a translucent background and fills it up to the progress. It
 * then draws white ticks at each segment end and at maxLimit, all scaled by max to the view width.
 * Every setter stores its value and invalidates, so the next draw reflects it whatever order the
 * setters are called in.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording progress in segments (the clips recorded so far, separated by ticks) with the current
 * progress after them and a mark at the minimum length (setMaxLimit).
 */
public class SegmentsProgressBar extends View {
    private final Paint background = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint tickPaint = new Paint();
    /**
     * Never below 1, so the divisions in onDraw never divide by zero.
     */
    private int max = 100;
    private int maxLimit;
    private int progress;
    /**
     * The caller's array is stored as given, not copied.
     */
    private int[] segments;

    public SegmentsProgressBar(Context context) {
        this(context, null);
    }

    public SegmentsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(0x55000000);
        progressPaint.setColor(0xffff6f61);
        tickPaint.setColor(0xffffffff);
    }

    public void setMax(int max) {
        // Values below 1 become 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    /** A mark at this value (e.g. the shortest allowed video). */
    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Ends of the recorded segments, in progress units; null clears them. */
    public void setSegmentProgresses(int[] segments) {
        this.segments = segments;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, background);
        // Progress above max fills the whole width. Example: width 300, max 100, progress 40 fills
        // 120 px.
        canvas.drawRect(0, 0, w * Math.min(progress, max) / (float) max, h, progressPaint);
        // Tick width is a third of the height but at least 2 px; a 12 px tall bar gets 4 px ticks
        // centered on each mark.
        float tick = Math.max(2, h / 3f);
        if (segments != null) {
            for (int s : segments) {
                // Segment ends beyond max are drawn at the right edge.
                float x = w * Math.min(s, max) / (float) max;
                canvas.drawRect(x - tick / 2, 0, x + tick / 2, h, tickPaint);
            }
        }
        // The mark is drawn only strictly between 0 and max, so a limit of 0, or one at or past
        // the end, shows nothing.
        if (maxLimit > 0 && maxLimit < max) {
            float x = w * maxLimit / (float) max;
            canvas.drawRect(x - tick / 2, 0, x + tick / 2, h, tickPaint);
        }
    }
}
