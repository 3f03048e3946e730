/*
 * A solid color drawable that also writes one line of text near its bottom-left corner, in bold
 * black 12dp type unless another paint's settings are copied in.
 */
package com.syvemex.truspertips.debug;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.utils.TrusperUtils;

public class CoverDrawable extends ColorDrawable {
    protected String text;
    protected Paint textPaint;

    public CoverDrawable(String text) {
        this.text = text;
        init();
    }

    public CoverDrawable(int color, String text) {
        super(color);
        this.text = text;
        init();
    }

    protected void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TrusperUtils.dip2px(ChajiApplication.getInstance(), 12));
    }

    public void setTextPaint(Paint textPaint) {
        if (textPaint != null) {
            // Copies the given paint's settings into the existing paint instead of keeping the
            // reference; null is ignored.
            this.textPaint.set(textPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!TextUtils.isEmpty(text)) {
            // The baseline sits 20px above the bottom edge and 20px in from the left; null or
            // empty text leaves only the color.
            canvas.drawText(text, getBounds().left + 20, getBounds().bottom - 20, textPaint);
        }
    }
}
