/*
 * Delegate that bundles several child delegates under one tag and builds no holder itself,
 * returning null. VHDelegateManager registers each child under the group's tag plus its index. At
 * lookup the manager calls getVHDelegate(data) so a subclass can choose the child for each item.
 */
package com.syvemex.truspertips.adpater.delegate;

import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicViewHolder;

public abstract class VHDelegateGroup extends SimpleVHDelegate {


    protected VHDelegate[] vhDelegates;

    public VHDelegateGroup(VHDelegate... vhDelegates) {
        super();
        if (vhDelegates == null || vhDelegates.length == 0) {
            throw new IllegalArgumentException("VHDelegate groups can not be null");
        }
        this.vhDelegates = vhDelegates;
    }

    public VHDelegateGroup() {
        super();
    }

    @Deprecated
    @Override
    protected int getItemViewLayoutId() {
        return 0;
    }

    @Deprecated
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return null;
    }

    public void setVhDelegates(VHDelegate[] vhDelegates) {
        this.vhDelegates = vhDelegates;
    }

    public VHDelegate[] getVhDelegates() {
        return vhDelegates;
    }

    public abstract VHDelegate getVHDelegate(Object data);

}
