/*
 * Dialog that shows one drawable resource in an ImageView whose bounds follow the image; a tap on
 * the image or outside it closes the dialog.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * Full-width picture (a drawable) in a dialog; a tap closes it.
 */
public class ImageDialog extends Dialog {
    public ImageDialog(Context context, int drawableRes) {
        super(context);
        // This call has to come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setImageResource(drawableRes);
        image.setOnClickListener(v -> dismiss());
        setContentView(image);
        if (getWindow() != null) {
            // A transparent window background leaves only the picture visible, with no dialog
            // colour around it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);
    }
}
