/*
 * Base class for objects that create a row's view holder. The tag names the delegate, and
 * getItemView inflates the layout given by getItemViewLayoutId without attaching it to the parent.
 */
package com.syvemex.truspertips.adpater.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicViewHolder;

public abstract class VHDelegate<VH extends BasicViewHolder> {

    protected String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 返回给适配器创建Item视图的id
     */
    protected abstract int getItemViewLayoutId();


    protected View getItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getItemViewLayoutId(), parent, false);
    }

    /**
     * 返回给适配器的Item VH对象
     */
    public abstract VH createItemViewHolder(ViewGroup parent);


}
