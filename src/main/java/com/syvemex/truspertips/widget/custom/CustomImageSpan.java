/*
 * Draws the span's drawable vertically centred on the text line instead of on the baseline. All
 * constructors only forward to ImageSpan; draw is the method that changes behaviour.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 *
 * 图片垂直居中的ImageSpan
 */

public class CustomImageSpan extends ImageSpan {
    public CustomImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public CustomImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    public CustomImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CustomImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public CustomImageSpan(Drawable drawable, String source) {
        super(drawable, source);
    }

    public CustomImageSpan(Drawable drawable, String source, int verticalAlignment) {
        super(drawable, source, verticalAlignment);
    }

    public CustomImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public CustomImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public CustomImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CustomImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The top and bottom parameters are ignored; placement comes only from the baseline y and
        // the font metrics.
        Drawable drawable= getDrawable();
        Paint.FontMetricsInt fm=paint.getFontMetricsInt();
        //字体行间
        int lineHeight=fm.descent+y+y+fm.ascent;
        //ImageView的中对位置
        int transY=lineHeight/2-drawable.getBounds().bottom/2;
        // Saving and restoring keeps the translation from affecting text drawn afterwards.
        canvas.save();
        canvas.translate(x,transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable();
    }
}
