/*
 * Tells a GridLayoutManager how many spans each position takes by asking an AdvancedAdapter
 * whether the position is a header or a footer.
 */
package com.syvemex.truspertips.widget.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

/**
 * Headers and footers of an AdvancedAdapter fill the whole row; every other item takes one span.
 */
public class CustomGridSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {
    protected RecyclerView.Adapter adapter;
    protected GridLayoutManager layoutManager;

    public CustomGridSpanSizeLookUp(RecyclerView.Adapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter instanceof AdvancedAdapter) {
            AdvancedAdapter advancedAdapter = (AdvancedAdapter) adapter;
            // Full width is the manager's span count at the time of the call, so with 3 spans a
            // header takes 3. Any other adapter gets 1 span for every position.
            if (advancedAdapter.isHeader(position) || advancedAdapter.isFooter(position)) {
                return layoutManager.getSpanCount();
            }
        }
        return 1;
    }
}
