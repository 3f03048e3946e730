/*
 * Basic popup that adds one fixed explanatory text view to contentLayout once the parent's
 * initWidget has built the layout.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.widget.TextView;

/**
 * Explains how a Muse code works: friends who use it get a discount and the owner earns a reward
 * for each use.
 */
public class MuseCodeReferralPopup extends BasicPopup {
    public MuseCodeReferralPopup(Context context) {
        super(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        TextView text = new TextView(context);
        // Converts 20 dp to pixels using the screen density; for example, a density of 2.0 gives
        // 40 px.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(15);
        text.setText("Share your Muse code with friends. They get a discount on their first order, "
                + "and you earn a reward every time your code is used.");
        // If the parent left contentLayout null, the text is built but never shown.
        if (contentLayout != null) {
            contentLayout.addView(text);
        }
    }
}
