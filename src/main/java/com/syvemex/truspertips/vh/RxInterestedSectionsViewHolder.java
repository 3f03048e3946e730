/*
 * Fills the container with one RxInterestedSectionViewHolder per rx type, in a fixed order, during
 * initView. Each section is a square of screen width minus 50dp, and the holders are kept in vhs.
 * excludeType then hides every section matching a given type and calls setQuestionInfo, which sets
 * or clears the help icon on the top label. excludeType relies on vhs, which initView fills.
 */
package com.syvemex.truspertips.vh;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxInterestedSectionsViewHolder extends CustomBaseViewHolder {
    public TextView topLabel;
    public LinearLayout container;

    public List<RxInterestedSectionViewHolder> vhs;

    public RxInterestedSectionsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();

        topLabel = findViewById(R.id.top_label);
        container = findViewById(R.id.container);

        vhs = new ArrayList<>();
        // Clears the container first so that only the sections built below remain in it.
        container.removeAllViews();

        List<String> types = new ArrayList<>();
        types.addAll(Arrays.asList("face-rx", "spot-rx", "neck-rx", "spot-peel", "private-cream", "rosacea-rx", "hair-rx"));

        // body-cream is added last, and only when the config flag is on.
        if (AppConfigHelper.isBodyCreamEnabled()) {
            types.add("body-cream");
        }

        // Example: a screen 1080px wide with dip2px(50) returning 150 gives size = 1080 - 150 =
        // 930px.
        int size = getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 50);

        for (String type : types) {
            // Inflated with a null parent, so the layout params are supplied in addView below.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rx_interested_section, null);
            RxInterestedSectionViewHolder vh = new RxInterestedSectionViewHolder(itemView);
            vh.setRxType(type);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Replaces the MATCH_PARENT/WRAP_CONTENT defaults with the square size, plus 10dp on
            // each side.
            lp.height = lp.width = size;
            lp.leftMargin = lp.rightMargin = TrusperUtils.dip2px(getContext(), 10);

            container.addView(itemView, lp);

            vhs.add(vh);
        }
    }

    /**
     * A null or empty type does nothing. Matching goes through isSameRxType, so more than one
     * section can be hidden. Nothing in this class makes a hidden section visible again.
     */
    public void excludeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (RxInterestedSectionViewHolder vh : vhs) {
                if (MuselyHelper.isSameRxType(type, vh.getRxType())) {
                    vh.setVisibility(View.GONE);
                }
            }

            setQuestionInfo(type);
        }
    }

    /**
     * Only "face-rx" and "spot-rx" get the question icon and a popup on tap. Any other value,
     * including null, clears both the icon and the listener, so an earlier setting does not
     * remain.
     */
    public void setQuestionInfo(String rxType) {
        if ("face-rx".equals(rxType) || "spot-rx".equals(rxType)) {
            topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.question_mark_gray_big, 0);
            topLabel.setOnClickListener(v -> {
                final SingleMessagePopup messagePopup = new SingleMessagePopup(getContext(), true);
                // "spot-rx" shows the spot cream text; the only other case that reaches here,
                // "face-rx", shows the night cream text.
                messagePopup.setMessage(getContext().getString("spot-rx".equals(rxType) ? R.string.interested_in_spot_cream : R.string.interested_in_night_cream));
                messagePopup.show(v);
            });
        } else {
            topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            topLabel.setOnClickListener(null);
        }

    }
}
