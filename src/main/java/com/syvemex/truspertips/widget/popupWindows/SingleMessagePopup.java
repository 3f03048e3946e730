/*
 * Message popup on BasicPopup. initWidget, after the parent has built its layout, adds one padded
 * text view to contentLayout, and setMessage sets its text and returns the popup so calls can
 * chain.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.widget.TextView;

/**
 * Popup with one message text (contentView) and a close button.
 */
public class SingleMessagePopup extends BasicPopup {
    public TextView contentView;

    public SingleMessagePopup(Context context) {
        super(context);
    }

    public SingleMessagePopup(Context context, boolean useNewLayout) {
        super(context, useNewLayout);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = new TextView(context);
        // 20dp, truncated to whole pixels.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(pad, pad, pad, pad);
        contentView.setTextSize(15);
        // Without a contentLayout the text view is created but never shown.
        if (contentLayout != null) {
            contentLayout.removeView(contentView);
            contentLayout.addView(contentView);
        }
    }

    public SingleMessagePopup setMessage(CharSequence message) {
        // contentView exists once initWidget has run.
        contentView.setText(message);
        return this;
    }
}
