/*
 * Supplies a GridView that fits as many 110 dp columns as the width allows and stretches them to
 * fill it. For example, 360 dp of width gives 3 columns of 120 dp, which PullToRefreshBase then
 * wraps.
 */
package com.syvemex.truspertips.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView with pull-to-refresh and load-more.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (110 * context.getResources().getDisplayMetrics().density));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        return grid;
    }
}
