/*
 * Generic RecyclerView adapter base that keeps a list of items of type T and maps adapter
 * positions to list indexes, shifting by one when hasHeader() reports a header. Subclasses build
 * item views in createItemView, which are wrapped in a BasicViewHolder. On bind, the item at that
 * position is pushed into any holder that implements IBindData. While attached to a RecyclerView,
 * the adapter registers a scroll listener that forwards scroll-state changes to each visible
 * BasicViewHolder. Video holders are released when their view leaves the window, unless a toro
 * Container hosts them. The list is kept by reference, so callers that change it must call the
 * notify methods themselves.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicAdvancedAdapter<T> extends AdvancedAdapter {

    /**
     * Static, so this one RequestOptions value is built once and shared by every adapter subclass.
     */
    protected static RequestOptions options = TaImageLoader.gettipTabOptions();
    protected String fromTag = "";

    protected List<T> data;

    /**
     * Public free-form tag for callers; nothing in this class reads it.
     */
    public Object bindTag;

    protected Context mContext;

    /**
     * The list is stored as given, not copied, so later edits to it by the caller show up in the
     * adapter.
     */
    public BasicAdvancedAdapter(Context context, List<T> objects) {
        this.mContext = context;
        this.data = objects;
    }

    @Deprecated
    public BasicAdvancedAdapter(List<T> objects) {
        this.data = objects;
    }

    public void setData(List<T> data) {
        // A null list is ignored and the old list is kept; use clear() to empty the adapter.
        if (data != null) {
            this.data = data;
        }
    }

    public void addData(List<T> moreData) {
        // Empty or null input is a no-op, and a missing list is created lazily so appending never
        // starts from null.
        if (moreData != null && !moreData.isEmpty()) {
            if (this.data == null) {
                data = new ArrayList<T>();
            }
            this.data.addAll(moreData);
        }
    }

    //moreData will insert to current list at position
    public void addData(int position, List<T> moreData) {
        // The position is clamped: with 3 items, position 5 appends at the end and position -2
        // inserts at the front.
        if (moreData != null && !moreData.isEmpty()) {
            if (this.data == null) {
                data = new ArrayList<T>();
            }
            if (position <= 0) {
                position = 0;
            }
            if (position >= this.data.size()) {
                this.data.addAll(moreData);
            } else {
                this.data.addAll(position, moreData);
            }
        }
    }

    public void clear() {
        if (this.data != null) {
            this.data.clear();
        }
    }

    public List<T> getData() {
        return data;
    }

    public T getItemData(int position) {
        // Takes a list index, not an adapter position; an index out of range gives null instead of
        // throwing.
        if (data != null && position >= 0 && position < getAdvanceCount()) {
            return data.get(position);
        }
        return null;
    }

    public T getItemDataAtPosition(int position) {
        // Turns an adapter position into a list index: with a header, adapter position 1 maps to
        // item 0, and position 0 (the header itself) becomes -1 and returns null.
        int actuallyIndex = this.hasHeader() ? (position-1)
                : position;
        return getItemData(actuallyIndex);
    }

    @Override
    protected long getAdvanceItemId(int position) {
        // The id comes from the item's hashCode, so equal items share an id; out-of-range
        // positions get -1.
        if (data != null && position >= 0 && position < getAdvanceCount()) {
            return data.get(position).hashCode();
        }
        return -1;
    }

    @Override
    public int getAdvanceViewType(int position) {
        // The position itself is used as the view type, so every position has a distinct type.
        return position;
    }

    @Override
    public int getAdvanceCount() {
        return data == null ? 0 : data.size();
    }

    protected abstract View createItemView(ViewGroup parent, int viewType);

    @Override
    protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A ClassCastException from a holder given an item of the wrong type is printed and
        // swallowed, leaving that holder unbound.
        if (holder instanceof IBindData) {
            IBindData wrapper = (IBindData) holder;
            try {
                wrapper.setWrapperData(data.get(position), position);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        // Subclasses override onCreateBasicViewHolder(View, int) to pick a holder class per
        // viewType.
        View content = createItemView(parent, viewType);
        return onCreateBasicViewHolder(content, viewType);
    }


    public int getAdapterPosition(T item) {
        if (data != null) {
            // indexOf matches by equals, so the first equal item wins; a header adds one to the
            // index.
            int position = data.indexOf(item);
            return this.hasHeader() ? (position+1)
                    : position;
        }
        return -1;
    }

    public void notifyItemChanged(T item) {
        int position = getAdapterPosition(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void removeAndNotify(T item) {
        // The position is taken before removal, because the item's index is gone afterwards; a
        // notify is sent only if remove actually found the item.
        int position = getAdapterPosition(item);
        if (position >= 0) {
            if (data != null && data.remove(item)) {
                notifyItemRemoved(position);
            }
        }
    }

    protected BasicViewHolder<T> onCreateBasicViewHolder(final View view) {
        // Default holder with an empty initView; binding still goes through
        // BasicViewHolder.setData.
        return new BasicViewHolder<T>(view) {
            @Override
            public void initView(View itemView) {

            }

        };
    }

    protected BasicViewHolder<T> onCreateBasicViewHolder(final View view, final int viewType) {
        // The viewType is dropped by default; this overload is the hook for type-specific holders.
        return onCreateBasicViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView != null) {
            if (this.mContext == null) {
                this.mContext = recyclerView.getContext();
            }

            // The same scrollListener instance is added here and removed on detach, so add and
            // remove stay paired.
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BasicViewHolderForToro) {
            BasicViewHolderForToro viewHolderForToro = (BasicViewHolderForToro) holder;
            // Holders whose parent is a toro Container are left for the Container to handle.
            if (!(holder.itemView.getParent() instanceof Container)) {
                viewHolderForToro.release();
            }
        }
    }

    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                // An exception from any holder is printed and ends the loop, so the remaining
                // children miss this state change.
                for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                    View child = recyclerView.getChildAt(i);
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof BasicViewHolder) {
                        BasicViewHolder tipViewHolder = (BasicViewHolder) holder;
                        tipViewHolder.notifyScrollStateChanged(recyclerView, newState);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public String getFromTag() {
        return fromTag;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }


}
