/*
 * Wraps the caller's adapter so that each header view fills the first cell of its own row, with
 * the rest of that row blank, and real items follow shifted by the header cell count. The
 * unwrapped adapter is remembered so that adding a header later rebuilds the wrapper. isFixed
 * reports every header cell as fixed to the DragGridView logic.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * DragGridView with header views, each taking a whole row (the header, then empty cells). Grid
 * positions therefore start after getHeaderViewCount() * getNumColumns() cells.
 */
public class HeaderDragGridView extends DragGridView {

    /**
     * Re-declared so callers can use the listener type under this class name; setOnChangeListener
     * hands it to the parent unchanged.
     */
    public interface OnChanageListener extends DragGridView.OnChanageListener {
    }

    private final List<View> headers = new ArrayList<>();
    /**
     * The caller's adapter before wrapping; null until setAdapter is called.
     */
    private ListAdapter wrapped;

    public HeaderDragGridView(Context context) {
        super(context);
    }

    public HeaderDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        headers.add(header);
        // Rewraps so the new header row is counted. Without an adapter the wrap happens at the
        // next setAdapter.
        if (wrapped != null) {
            setAdapter(wrapped);
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public void setOnChangeListener(OnChanageListener listener) {
        super.setOnChangeListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.wrapped = adapter;
        // With no headers the adapter is passed through unwrapped, so positions are not shifted.
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int headerCells() {
        // Each header takes a full row: with 3 columns and 2 headers, positions 0 to 5 are header
        // cells and inner item 0 sits at position 6. The column count is taken as at least 1.
        return headers.size() * Math.max(1, getNumColumns());
    }

    @Override
    protected boolean isFixed(int position) {
        return position < headerCells() || super.isFixed(position);
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item, and their id is -1.
            return position < headerCells() ? null : inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Adds one view type for header cells, numbered after all inner types so it cannot
            // clash with them.
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? inner.getViewTypeCount() : inner.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                int columns = Math.max(1, getNumColumns());
                // A new cell is built each time rather than reusing convertView. Only the first
                // cell of a header row holds the header; the others stay empty.
                FrameLayout cell = new FrameLayout(parent.getContext());
                if (position % columns == 0) {
                    View header = headers.get(position / columns);
                    // A view can have only one parent, so the header is detached from its previous
                    // cell before it goes into the new one.
                    if (header.getParent() instanceof ViewGroup) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    cell.addView(header);
                }
                return cell;
            }
            // Example: position 7 with 3 columns and 2 headers maps to inner position 1.
            return inner.getView(position - headerCells(), convertView, parent);
        }
    }
}
