/*
 * Binds a mini treatment card to an Rx type, and a tap on the card opens that type's product feed.
 * The nested holder fills the strip layout and wires its three cards with fixed types and names.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.utils.MuselyHelper;

/**
 * A small card for one Rx treatment of the feed; a tap opens the treatment's product feed.
 */
public class RxFeedProductMiniTreatmentViewHolder extends CustomBaseViewHolder {

    public TextView nameView;
    /**
     * Read when the card is tapped, not when the listener is set. A later setRxType therefore
     * still decides which feed opens, and a tap before any setRxType passes null.
     */
    protected String rxType;

    public RxFeedProductMiniTreatmentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        nameView = (TextView) findViewById(R.id.name);
        rootView.setOnClickListener(v -> MuselyHelper.openRxProductFeedPage(getContext(), rxType));
    }

    public void setRxType(String rxType, CharSequence name) {
        this.rxType = rxType;
        // Without a name view only the type is stored, so the tap still works.
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * The strip of mini treatment cards (skin, spot, neck) of the Rx feed.
     */
    public static class RxFeedMiniTreatmentsViewHolder extends CustomBaseViewHolder {

        public RxFeedMiniTreatmentsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView() {
            super.initView();
            BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_rx_feed_mini_treatments);
            // The holders are not kept in fields, but each card's click listener refers to its
            // holder, so the holder's rxType stays reachable.
            new RxFeedProductMiniTreatmentViewHolder(findViewById(R.id.mini_skin)).setRxType("face-rx", getContext().getString(R.string.enurse_skin));
            new RxFeedProductMiniTreatmentViewHolder(findViewById(R.id.mini_spot)).setRxType("spot-rx", getContext().getString(R.string.enurse_spot));
            new RxFeedProductMiniTreatmentViewHolder(findViewById(R.id.mini_neck)).setRxType("neck-rx", getContext().getString(R.string.enurse_neck));
        }
    }
}
