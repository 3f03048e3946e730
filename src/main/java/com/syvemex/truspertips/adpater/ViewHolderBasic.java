/*
 * Base for the holders of BasicAdapter rows. It builds its views once, in the constructor through
 * initView. On each bind it stores the item and position, then calls the typed setData that
 * subclasses write.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.adpater.delegate.ItemData;

/**
 * Holder for the rows of a BasicAdapter (ListView, GridView, StackView); kept as the tag of its
 * row view.
 */
public abstract class ViewHolderBasic<T> implements IBindData<T> {

    public View itemView;
    protected Context mContext;
    protected T mData;
    protected int mIndex;

    public ViewHolderBasic(View itemView) {
        this.itemView = itemView;
        this.mContext = itemView.getContext();
        // initView runs before any subclass field initializers. A field assigned here must
        // therefore have no initializer of its own, or the initializer overwrites it.
        initView(itemView);
    }

    protected void initView(View view) {
    }

    public abstract void setData(T data);

    @Override
    public void setData(T data, int index) {
        // The item and index are stored before the typed call, so setData(T) can read getData and
        // getIndex.
        mData = data;
        mIndex = index;
        setData(data);
    }

    @Override
    public void setWrapperData(Object data, int index) {
        try {
            if (data instanceof ItemData) {
                // ItemData wrappers are unwrapped. A value of the wrong type makes the typed
                // setData's cast fail, and that bind is dropped.
                setData((T) ((ItemData) data).data, index);
            } else {
                setData((T) data, index);
            }
        } catch (ClassCastException e) {
            //Cast Data Failed!
        }
    }

    public T getData() {
        return mData;
    }

    public int getIndex() {
        return mIndex;
    }

    public Context getContext() {
        return mContext;
    }
}
