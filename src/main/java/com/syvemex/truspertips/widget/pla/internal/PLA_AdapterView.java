/*
 * Wraps a plain ListView inside a FrameLayout and passes list calls straight through to it. The
 * ListView is created here but not added as a child; XListView places it inside its
 * SwipeRefreshLayout. Click and long-click callbacks are re-routed so listeners get this view as
 * their parent, not the inner list.
 */
package com.syvemex.truspertips.widget.pla.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Adapter view over a scrolling list of an adapter's rows (header views count as rows). Item
 * clicks go to OnItemClickListener with this view as the parent; getItemAtPosition reads the
 * adapter at a clicked position.
 */
public abstract class PLA_AdapterView<T extends ListAdapter> extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Subclasses reach the inner list through this field, as XListView does when it adds the list
     * to its layout and sets its scroll listener.
     */
    protected ListView listView;
    private T adapter;

    public PLA_AdapterView(Context context) {
        super(context);
        listView = new ListView(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
    }

    /**
     * The same adapter goes to the list; once header views exist the list wraps it, but getAdapter
     * still returns the unwrapped adapter.
     */
    public void setAdapter(T adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public T getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    public void setSelector(Drawable selector) {
        listView.setSelector(selector);
    }

    /**
     * Read through the list, so positions count header views: with one header, position 1 is
     * adapter item 0.
     */
    public Object getItemAtPosition(int position) {
        return listView.getItemAtPosition(position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            listView.setOnItemClickListener(null);
            return;
        }
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        // Long clicks are enabled only while a listener is set, so clearing the listener also
        // turns long press off.
        listView.setLongClickable(listener != null);
        listView.setOnItemLongClickListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemLongClick(this, view, position, id));
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        // The long-clickable state is mirrored on the inner list, which is the view that receives
        // touches on rows.
        listView.setLongClickable(longClickable);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The list keeps one scroll listener, so this replaces any listener set before, including
        // the check XListView uses to start loading more.
        listView.setOnScrollListener(listener);
    }

    public void smoothScrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }
}
