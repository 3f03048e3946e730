/*
 * Lists tip titles under a fixed header, one tappable line each, rebuilding all children on every
 * setData call. Each line opens its tip through IntentManager.
 */
package com.syvemex.truspertips.widget.custom.muse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.IntentManager;

import java.util.List;

/**
 * The tips that mention a product, one title per line; a tap opens the tip. Hidden when none.
 */
public class ProductExtraTipsMentioningView extends LinearLayout {
    public ProductExtraTipsMentioningView(Context context) {
        this(context, null);
    }

    public ProductExtraTipsMentioningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<MessageData> tips) {
        removeAllViews();
        // A null or empty list hides the whole view after clearing it, so no header is left on
        // screen.
        if (tips == null || tips.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Made visible again here, since an earlier empty list may have hidden it.
        setVisibility(VISIBLE);
        TextView header = new TextView(getContext());
        header.setText("Tips mentioning this product");
        addView(header);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (final MessageData tip : tips) {
            TextView row = new TextView(getContext());
            row.setText(tip.getTitle());
            row.setPadding(0, pad, 0, pad);
            // The lambda captures this iteration's tip, so each line opens the tip whose title it
            // shows.
            row.setOnClickListener(v -> IntentManager.Tip.view(getContext(), tip, "", getContext(), null));
            addView(row);
        }
    }
}
