/*
 * Shows a two-column grid of at most four items from the media item's sub-list, with a hidden "See
 * the entire list" line that becomes visible when there are more. getContentView builds the grid
 * in code. initView falls back to looking the views up by id when a subclass supplies its own
 * layout, and attaches an MMBBookAdapter once. bindData then feeds that adapter, so it needs
 * initView to have run first.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.MMBBookAdapter;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;

import java.util.List;

/**
 * A page of a tip that lists several products in a grid (the first four, with "see the entire
 * list" when there are more).
 */
public class TipMultiProductPageView extends BaseTipPageView {
    protected GridView productGridView;
    protected View seeEntireListLayout;
    protected MMBBookAdapter productAdapter;
    /**
     * Set on every bind, including binds with no sub-list.
     */
    protected boolean isDataLoaded;

    public TipMultiProductPageView(Context context) {
        super(context);
        type = TipPageFactory.TYPE_MULTI_PRODUCT;
    }

    public TipMultiProductPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = TipPageFactory.TYPE_MULTI_PRODUCT;
    }

    @Override
    protected View getContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        productGridView = new GridView(getContext());
        productGridView.setNumColumns(2);
        TextView seeAll = new TextView(getContext());
        seeAll.setText("See the entire list");
        seeAll.setVisibility(GONE);
        seeEntireListLayout = seeAll;
        layout.addView(productGridView);
        layout.addView(seeAll);
        return layout;
    }

    @Override
    protected void initView() {
        super.initView();
        // Null here only when getContentView was overridden without setting the grid.
        if (productGridView == null) {
            // a subclass's own content layout holds the grid and the "see all" row
            productGridView = (GridView) findViewById(R.id.tip_detail_product_gridview);
            seeEntireListLayout = findViewById(R.id.see_all);
        }
        // Created once, so repeated initView calls keep the same adapter and its data.
        if (productAdapter == null) {
            productAdapter = new MMBBookAdapter(getContext());
            productGridView.setAdapter(productAdapter);
        }
    }

    @Override
    protected void bindData(MessageData data, MediaIdentifier mediaIdentifier) {
        super.bindData(data, mediaIdentifier);
        isDataLoaded = true;
        // With no sub-list the grid and the see-all line keep what they showed before.
        if (mediaIdentifier == null || mediaIdentifier.getMediaIdentifierList() == null) {
            return;
        }
        List<MediaIdentifier> list = mediaIdentifier.getMediaIdentifierList();
        // Six items show the first four plus the see-all line; exactly four show all four with it
        // hidden. subList is a view of the media item's list, not a copy.
        seeEntireListLayout.setVisibility(list.size() > 4 ? VISIBLE : GONE);
        productAdapter.setValue(list.size() > 4 ? list.subList(0, 4) : list);
        productAdapter.notifyDataSetChanged();
    }
}
