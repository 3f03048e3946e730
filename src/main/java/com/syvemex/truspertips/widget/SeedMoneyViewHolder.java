/*
 * Formats counts with the default locale's grouping, for example 12345 as 12,345 in US English.
 * Pending coins get a "pending" suffix and show only when there are more than zero. Missing views
 * are skipped.
 */
package com.syvemex.truspertips.widget;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;

import java.text.NumberFormat;

/**
 * Coin balance box: the coins available now and the coins still pending (hidden when none).
 */
public class SeedMoneyViewHolder {
    public View rootView;
    public TextView seedsView;
    public TextView pendingSeedsView;

    public SeedMoneyViewHolder(View rootView) {
        this.rootView = rootView;
        seedsView = rootView.findViewById(R.id.seeds);
        pendingSeedsView = rootView.findViewById(R.id.pending_seeds);
    }

    public void setSeeds(long seeds) {
        if (seedsView != null) {
            // Reformats on every call with a fresh formatter from the current default locale.
            seedsView.setText(NumberFormat.getNumberInstance().format(seeds));
        }
    }

    public void setPendingSeeds(int pendingSeeds) {
        if (pendingSeedsView != null) {
            // The text is set even when the count is zero or less; the view is just hidden then.
            pendingSeedsView.setText(String.format("%s pending", NumberFormat.getNumberInstance().format(pendingSeeds)));
            pendingSeedsView.setVisibility(pendingSeeds > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
