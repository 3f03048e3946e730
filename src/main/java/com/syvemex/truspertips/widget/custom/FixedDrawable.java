/*
 * Draws a rounded background band with evenly spaced white circles, then records each circle's x
 * position as a fraction of the canvas width. The first draw with more than one circle fills the
 * position array and runs a one-time callback, so getFixedPosition returns null until then.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

public class FixedDrawable extends Drawable {
    private Paint mPaint;
    /**
     * The number of circles; draw lays them out only when it is above 1.
     */
    private int counts = 5;
    private Context context;
    private double[] fixedPosition;
    private Drawable bg;
    private Runnable initialReadyCallback;

    public FixedDrawable(Context context) {
        this(context, 5);

    }

    public void setInitialReadyCallback(Runnable initialReadyCallback) {
        this.initialReadyCallback = initialReadyCallback;
    }

    /**
     * The paint and background drawable are created once here, and draw reuses them on every
     * frame.
     */
    public FixedDrawable(Context context, int counts) {
        this.context = context;
        this.counts = counts;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        bg = context.getResources().getDrawable(R.drawable.round_progress_drawable_bg);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Rect rect = canvas.getClipBounds();
        int totalWidth = rect.width();
        int totalHeight = rect.height();
        int base = TrusperUtils.dip2px(context, 20);
        // The drawing area shrinks to a band 20dp tall in the middle. For example, a 60px-high
        // clip with base 20 keeps 20 to 40 when the clip starts at 0.
        rect.set(rect.left, (totalHeight - base) / 2, rect.right, rect.bottom - (totalHeight - base) / 2);
        canvas.clipRect(rect);
        if (bg != null) {
            bg.setBounds(rect);
            bg.draw(canvas);
        }
        if (rect != null && counts > 1) {
            int margin = TrusperUtils.dip2px(context, 20);
            int radius = TrusperUtils.dip2px(context, 5);
            int width = rect.right - rect.left - 2 * margin;
            // Gaps between circles are equal and step is centre-to-centre distance. With margin
            // 20, radius 5, 5 circles and a 300px band, width is 260, step is 210/4+10 = 62, and x
            // runs 25, 87, 149, 211, 273.
            int step = (width - 2 * radius * counts) / (counts - 1) + 2 * radius;
            int y = totalHeight / 2;
            int x = margin + radius;
            if (fixedPosition == null) {
                fixedPosition = new double[counts];
            }
            for (int i = 0; i < counts; i++) {
                // Positions are fractions of totalWidth. For example, 25 on a 300px canvas gives
                // about 0.083.
                fixedPosition[i] = (x * 1.f / totalWidth);
                canvas.drawCircle(x, y, radius, mPaint);
                x += step;
            }

            // Cleared after one run, so later draws don't call it again.
            if (initialReadyCallback != null) {
                initialReadyCallback.run();
                initialReadyCallback = null;
            }
        }
        canvas.restore();
    }

    public double[] getFixedPosition() {
        return fixedPosition;
    }

    /**
     * Ignored, so alpha and color filters have no effect and the circles stay plain white.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {


    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
