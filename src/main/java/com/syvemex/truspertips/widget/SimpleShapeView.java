/*
 * Draws a filled triangle across the view's width: its top edge lies a quarter of the way down,
 * and its tip sits at the centre three quarters down. Direction comes from rotating the whole view
 * around its pivot, which is the centre by default. Grey by default.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small triangle (an arrow) turned by setRotateDegrees; 0 points down.
 */
public class SimpleShapeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SimpleShapeView(Context context) {
        this(context, null);
    }

    public SimpleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff999999);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRotateDegrees(float degrees) {
        setRotation(degrees);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        // For a 40 by 40 view the corners are at (0,10) and (40,10) and the tip is at (20,30).
        path.moveTo(0, h / 4f);
        path.lineTo(w, h / 4f);
        path.lineTo(w / 2f, h * 3 / 4f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
