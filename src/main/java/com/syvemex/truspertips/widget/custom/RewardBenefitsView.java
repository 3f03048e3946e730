/*
 * Turns a comma-separated perk text into a bulleted list, one perk per line, under a "Benefits"
 * title.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The perks of a status level, one per line (the level's perk list is a comma-separated text).
 */
public class RewardBenefitsView extends SimpleTextDataView<String> {
    public RewardBenefitsView(Context context) {
        super(context);
    }

    public RewardBenefitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindData(String perkList) {
        // Null or empty text shows the title with no list.
        if (TextUtils.isEmpty(perkList)) {
            show("Benefits", null);
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Example: "Free shipping, ,Gift" gives "• Free shipping" and "• Gift" on two lines. Blank
        // pieces are dropped, and a newline goes only between bullets.
        for (String perk : perkList.split(",")) {
            if (!perk.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append("• ").append(perk.trim());
            }
        }
        show("Benefits", sb);
    }
}
