/*
 * Holds a list and turns each position into a row through getView. A new row is built once by
 * createItemView and createViewHolder, with its holder stored as the view's tag, and recycled rows
 * reuse that holder. Subclasses supply createViewHolder and may replace createItemView, and each
 * holder receives the item and its position through setWrapperData.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ListView, GridView and StackView over a list of T. Rows come from the layout given to
 * the constructor, or from createItemView; each row keeps its ViewHolderBasic as its tag.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> data;
    /**
     * Set only by the layout constructor. With the list constructor it stays 0, so such subclasses
     * need to override createItemView.
     */
    protected int layoutRes;

    public BasicAdapter(Context context, int layoutRes) {
        this.mContext = context;
        this.layoutRes = layoutRes;
        // Starts with an empty list, so getCount is 0 until data arrives.
        this.data = new ArrayList<>();
    }

    /**
     * The list is kept by reference, so later changes made by the caller show up here.
     */
    public BasicAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.data = data;
    }

    /**
     * Replaces the list by reference and refreshes the views; null is accepted and shows zero
     * rows.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position or a null list gives null instead of an exception, and that
        // null is passed on to the holder.
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow items when the list changes.
        return position;
    }

    protected View createItemView(ViewGroup parent, int viewType) {
        // The adapter's context is preferred, and the parent's context is used when it is null.
        return LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                .inflate(layoutRes, parent, false);
    }

    protected abstract ViewHolderBasic createViewHolder(View itemView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBasic holder;
        // A recycled view whose tag is not a ViewHolderBasic is discarded, and a fresh row is
        // built.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderBasic)) {
            convertView = createItemView(parent, getItemViewType(position));
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBasic) convertView.getTag();
        }
        // createViewHolder may return null, and such a row is returned without binding.
        if (holder != null) {
            holder.setWrapperData(getItem(position), position);
        }
        return convertView;
    }
}
