/*
 * Lays out adapter positions as header views, then the subclass's data items, then footer views,
 * and translates between adapter positions and data indexes. Each header and footer gets its own
 * negative view type from its place in its list. onCreateViewHolder reverses that type to pick the
 * view, wrap it in a FrameLayout and give it a plain holder. Data positions reach the subclass
 * with the header count taken off, for binding, ids, view types and click callbacks.
 */
package com.syvemex.truspertips.widget.recycler.exRecycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with header and footer views. Subclasses work with data indexes
 * (getAdvance*, onBindAdvanceViewHolder); the *2 notify methods and index2Position shift a data
 * index by the header count. Item click listeners get the data index.
 */
public abstract class AdvancedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i has view type TYPE_HEADER - i and footer j has TYPE_FOOTER - j. Subclass view types
     * must therefore stay outside the range from TYPE_FOOTER - 9999 up to TYPE_HEADER, or
     * onCreateViewHolder takes them for headers or footers.
     */
    public static final int TYPE_HEADER = -10000;
    public static final int TYPE_FOOTER = -20000;

    /**
     * A view is never added twice; its place in the list sets its position and view type.
     */
    protected final List<View> headerViews = new ArrayList<>();
    protected final List<View> footerViews = new ArrayList<>();
    /** The first header view, null without headers. */
    protected View mHeaderView;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onLongItemClick(View view, int position);
    }

    protected abstract long getAdvanceItemId(int position);

    public abstract int getAdvanceViewType(int position);

    protected abstract int getAdvanceCount();

    protected abstract void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract VH onCreateAdvanceViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnLongItemClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    /** Adds a header view; null takes the headers away, as the callers use it to drop one. */
    public void addHeaderView(View view) {
        if (view == null && !headerViews.isEmpty()) {
            headerViews.clear();
            mHeaderView = null;
            notifyDataSetChanged();
        } else if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            mHeaderView = headerViews.get(0);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        if (view != null && !footerViews.contains(view)) {
            footerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        // Refreshes only when the view was actually in the list.
        if (footerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public boolean hasHeader() {
        return !headerViews.isEmpty();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooter(int position) {
        // Example with 2 headers, 5 data items and 1 footer: positions 0 and 1 are headers, 2 to 6
        // are data and 7 is the footer.
        return position >= headerViews.size() + getAdvanceCount() && position < getItemCount();
    }

    /** Data index to adapter position. */
    public int index2Position(int index) {
        // With 2 headers, data index 3 is position 5; the *2 notify methods rely on this so
        // callers can pass data indexes.
        return index + headerViews.size();
    }

    /** Adapter position to data index. */
    public int position2Index(int position) {
        return position - headerViews.size();
    }

    public void notifyItemChanged2(int index) {
        notifyItemChanged(index2Position(index));
    }

    public void notifyItemInserted2(int index) {
        notifyItemInserted(index2Position(index));
    }

    public void notifyItemRemoved2(int index) {
        notifyItemRemoved(index2Position(index));
    }

    public void notifyItemRangeInserted2(int index, int count) {
        notifyItemRangeInserted(index2Position(index), count);
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getAdvanceCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Each header gets its own type, so RecyclerView never reuses one header's holder for
            // another; header 2 gets TYPE_HEADER - 2.
            return TYPE_HEADER - position;
        }
        if (isFooter(position)) {
            // Footer types count from 0 at the first footer, which is its index in footerViews.
            return TYPE_FOOTER - (position - headerViews.size() - getAdvanceCount());
        }
        return getAdvanceViewType(position2Index(position));
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position) || isFooter(position)) {
            // Headers and footers have no stable id.
            return RecyclerView.NO_ID;
        }
        return getAdvanceItemId(position2Index(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
            // TYPE_HEADER - viewType turns the type back into the index in headerViews, so
            // TYPE_HEADER - 2 gives 2.
            return new SimpleHolder(wrap(headerViews.get(TYPE_HEADER - viewType)));
        }
        if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER - 10000) {
            return new SimpleHolder(wrap(footerViews.get(TYPE_FOOTER - viewType)));
        }
        return onCreateAdvanceViewHolder(parent, viewType);
    }

    private View wrap(View view) {
        // A header/footer view may be bound again after a data change: detach it first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The frame fills the list's width, wraps the view's height and becomes the holder's
        // itemView, so the header or footer view is never a direct child of the RecyclerView.
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(view);
        return frame;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are built by their owners and need no binding here.
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        final int index = position2Index(position);
        onBindAdvanceViewHolder(holder, index);
        if (mOnItemClickListener != null) {
            // Listeners are attached only if one is registered at bind time; rows bound before a
            // later setOnItemClickLitener call get no click handling until they are bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, so the data index
                    // stays right after inserts or removals that did not rebind this row; clicks
                    // with NO_POSITION are ignored.
                    int pos = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(holder.itemView, position2Index(pos));
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                        mOnItemLongClickListener.onLongItemClick(holder.itemView, position2Index(pos));
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Holder with no fields, used for the wrapped header and footer frames.
     */
    static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }
}
