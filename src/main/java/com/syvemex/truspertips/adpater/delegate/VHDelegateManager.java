/*
 * Keeps a list of tag strings whose indexes serve both as the integer view types and as the keys
 * of a SparseArray of delegates. register appends a new tag or reuses the index of an existing
 * one. For a group it also registers each child. Lookup goes from an item to its tag (ItemData.tag
 * or the runtime class name), then to the index, then to the delegate, and a group may pick a
 * child for the item.
 */
package com.syvemex.truspertips.adpater.delegate;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class VHDelegateManager {

    protected List<String> tags;

    protected SparseArray<VHDelegate> delegates;

    public VHDelegateManager() {
        tags = new ArrayList<>();
        delegates = new SparseArray<>();
    }

    /**
     * 注册委托
     *
     * @param dataClass  数据类
     * @param vhDelegate 委托
     */
    public void register(Class<?> dataClass, VHDelegate vhDelegate) {
        this.register(dataClass.getName(), vhDelegate);
    }

    /**
     * 注册委托
     *
     * @param dataClassName 数据类名
     * @param vhDelegate    委托
     */
    public void register(String dataClassName, VHDelegate vhDelegate) {
        if (TextUtils.isEmpty(dataClassName)) {
            return;
        }
        // Example: registering "A" and then "B" gives tags [A, B] with keys 0 and 1. Registering
        // "A" again replaces the delegate at key 0.
        int index = tags.indexOf(dataClassName);
        if (vhDelegate != null) {
            if (!tags.contains(dataClassName)) {
                tags.add(dataClassName);
                index = tags.indexOf(dataClassName);
            }
            // The delegate's tag is set to its key so that unregistering by the delegate finds the
            // same slot.
            vhDelegate.setTag(dataClassName);
            delegates.put(index, vhDelegate);
            if (vhDelegate instanceof VHDelegateGroup) {
                VHDelegate[] vhDelegates = ((VHDelegateGroup) vhDelegate).getVhDelegates();
                if (vhDelegates != null && vhDelegates.length > 0) {
                    for (int i = 0; i < vhDelegates.length; i++) {
                        // Children are keyed by appending their index. A group "G" with two
                        // children adds "G0" and "G1" at the next free indexes.
                        this.register(dataClassName + String.valueOf(i), vhDelegates[i]);
                    }
                }
            }
        } else {
            // The removed tag's slot is kept empty, so later tags keep the positions that match
            // their SparseArray keys.
            if (index >= 0) {
                tags.set(index, null);
            }
            // The delegate is read before removal so that a group's children can be removed too.
            // An index of -1 finds nothing.
            VHDelegate vhDg = delegates.get(index);
            delegates.remove(index);
            if (vhDg instanceof VHDelegateGroup) {
                VHDelegate[] vhDelegates = ((VHDelegateGroup) vhDg).getVhDelegates();
                if (vhDelegates != null && vhDelegates.length > 0) {
                    for (int i = 0; i < vhDelegates.length; i++) {
                        this.register(vhDelegates[i].getTag(), null);
                    }
                }
            }
        }

    }


    public VHDelegate getVHDelegate(Object data) {
        return getVHDelegate(data, null);
    }

    public VHDelegate getVHDelegate(Object data, VHDelegate defaultVD) {
        int index = -1;
        if (data instanceof ItemData) {
            // A wrapped item is looked up by its tag, so the class of its payload is ignored.
            index = tags.indexOf(((ItemData) data).tag);
        } else if (data != null) {
            index = tags.indexOf(data.getClass().getName());
        }
        // A key with no delegate yields null, so the default is returned.
        if (index >= 0) {
            VHDelegate vhDelegate = delegates.get(index);
            if (vhDelegate instanceof VHDelegateGroup) {
                // The group picks a child for this item. If it returns null, the default is used.
                vhDelegate = ((VHDelegateGroup) vhDelegate).getVHDelegate(data);
            }
            if (vhDelegate != null) {
                return vhDelegate;
            }
        }
        return defaultVD;
    }

    public VHDelegate getVHDelegate(int viewType, VHDelegate defaultVD) {
        // Direct key lookup, used to turn a view type back into a delegate.
        return delegates.get(viewType, defaultVD);
    }


    public int getItemViewType(Object data) {
        // This is the delegate's key in the SparseArray. It is -1 for items with no delegate.
        int position = delegates.indexOfValue(getVHDelegate(data));
        return position >= 0 ? delegates.keyAt(position) : -1;
    }

    public int getItemViewType(String tag) {
        // Returns the tag's index, or -1 if the tag is absent. The adapter uses this only to warn
        // about unknown tags.
        return tags.indexOf(tag);
    }
}
