/*
 * Builds a two-row load-more list, counts its onLoadMore calls, and adds an empty scroll listener
 * of its own. The test expects one layout, with no scrolling, to request exactly one load.
 */
package com.syvemex.truspertips.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.syvemex.truspertips.widget.pla.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The load-more list: reaching its last row asks its listener for more, whatever scroll listener its user adds. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    @Test
    public void theLastRowLoadsMoreWithTheCallersOwnScrollListenerSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"Blot", "Tint"}));
        list.setPullLoadEnable(true);
        int[] loads = {0};
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        // Set after the load-more listener and doing nothing, so any counted load comes from the
        // list's own handling.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Both rows fit in 1920 pixels, so the last row is on screen after this layout; expecting
        // exactly 1 also checks the request is not repeated.
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, loads[0]);
    }
}
