/*
 * Adapter that picks a view-holder delegate for each item through a VHDelegateManager. Items are
 * added raw, in which case their runtime class name is the lookup key, or wrapped in ItemData, in
 * which case the ItemData tag is the key. getAdvanceViewType turns an item into the manager's
 * integer key. onCreateAdvanceViewHolder turns that key back into a delegate and falls back to
 * defaultVHD when no delegate matches. Delegates should be registered before items are bound,
 * since an unregistered item gets type -1.
 */
package com.syvemex.truspertips.adpater.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.widget.recycler.moveSwipeItem.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BasicCommonAdapter extends BasicAdvancedAdapter {

    /**
     * Maps tags to delegates. Replacing it through setVhdManager drops every registration made on
     * the earlier manager.
     */
    protected VHDelegateManager vhdManager;

    public BasicCommonAdapter(Context context, List data) {
        super(context, data);
        if (data == null) {
            data = new ArrayList();
        }
        vhdManager = new VHDelegateManager();
    }

    public BasicCommonAdapter setVhdManager(VHDelegateManager vhdManager) {
        this.vhdManager = vhdManager;
        return this;
    }

    public VHDelegateManager getVhdManager() {
        return vhdManager;
    }

    /**
     * Returns null when the item's tag has no delegate. For a VHDelegateGroup it returns the child
     * the group picks for that item.
     */
    public VHDelegate getVHDelegate(int position) {
        return vhdManager.getVHDelegate(getItemDataAtPosition(position));
    }


    /********************************** 委托注册 ********************************************************* */
    public BasicCommonAdapter register(Class<?> dataClass, VHDelegate vhDelegate) {
        // Keyed by the fully qualified class name, the same string that addItemData(Object) uses
        // for raw items.
        return this.register(dataClass.getName(), vhDelegate);
    }


    public BasicCommonAdapter register(VHDelegate vhDelegate) {
        // The tag is the registration key, so a delegate without one cannot be registered this
        // way.
        if (vhDelegate == null || TextUtils.isEmpty(vhDelegate.getTag())) {
            throw new IllegalArgumentException("register(VHDelegate) can not be null or tag null");
        }
        return this.register(vhDelegate.getTag(), vhDelegate);
    }


    public BasicCommonAdapter register(String dataClassName, VHDelegate vhDelegate) {
        if (vhdManager != null) {
            // The manager also overwrites the delegate's tag with dataClassName.
            vhdManager.register(dataClassName, vhDelegate);
        }
        return this;
    }


    public BasicCommonAdapter unregister(VHDelegate vhDelegate) {
        // This works because register set the delegate's tag to the key it was stored under.
        return unregister(vhDelegate.getTag());
    }


    public BasicCommonAdapter unregister(String dataClassName) {
        if (vhdManager != null) {
            // Registering a null delegate is how the manager removes an entry.
            vhdManager.register(dataClassName, null);
        }
        return this;
    }


    /********************************** 数据操作 ********************************************************* */
    @Override
    public void addData(List data) {
        super.addData(data);
    }

    /**
     * Every element goes through buildItem true, so raw objects are wrapped as ItemData(tag, obj).
     * Two lists of the same class can then use different delegates, e.g. addData("header",
     * strings) and addData("body", strings).
     */
    public void addData(String tag, List data) {
        if (data != null) {
            if (data.size() > 0) {
                for (Object oj : data) {
                    addItemData(tag, oj, true);
                }
            }
        }
    }


    public void addItemData(Object adata) {
        if (adata == null) {
            return;
        }
        // An ItemData with a non-empty tag keeps that tag. Anything else, including an ItemData
        // without a tag, is looked up by its runtime class name.
        if (adata instanceof ItemData) {
            ItemData itemData = (ItemData) adata;
            if (!TextUtils.isEmpty(itemData.tag)) {
                addItemData(itemData.tag, itemData, false);
                return;
            }
        }
        addItemData(adata.getClass().getName(), adata, false);
    }


    public void addItemData(String classname, Object adata, boolean buildItem) {
        // An unknown tag is only logged. The item is still added and later gets the fallback
        // holder.
        if (vhdManager.getItemViewType(classname) < 0) {
            LogUtils.w(BasicCommonAdapter.class.getName(), String.format("Not recognized tag: %s for %s", classname, adata));
        }
        // With buildItem false a raw object is stored unwrapped, so classname only affects the
        // warning above and lookup still uses the object's class name.
        if (!(adata instanceof ItemData) && buildItem) {
            data.add(new ItemData(classname, adata));
        } else {
            data.add(adata);
        }
    }


    @Override
    public Object getItemData(int position) {
        return super.getItemData(position);
    }


    /**
     * Returns the payload of an ItemData wrapper, or the item itself when it is not wrapped.
     */
    public Object getItemDataUpack(int position) {
        Object dt = getItemData(position);
        return dt instanceof ItemData ? ((ItemData) dt).data : dt;
    }


    /**
     * 返回 VH
     */

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int
            viewType) {
        // viewType is the manager's SparseArray key. Any key with no delegate, such as -1, yields
        // defaultVHD.
        return vhdManager.getVHDelegate(viewType, defaultVHD).createItemViewHolder(parent);
    }


    /**
     * 获取Item对象的类型
     *
     * @return -1 为获取失败
     */
    @Override
    public int getAdvanceViewType(int pos) {
       // For a group delegate this is the key of the chosen child, so each child of a group gets
       // its own view type.
       return vhdManager.getItemViewType(getItemData(pos));
    }


    /**
     * Fallback holder built on a bare TextView. Its setData only defers to the superclass.
     */
    protected VHDelegate defaultVHD = new SimpleVHDelegate() {
        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new BasicViewHolderImpl<Object>(new TextView(parent.getContext())) {
                @Override
                public void setData(Object data) {
                    super.setData(data);
                }
            };
        }
    };

    public void setDefaultVHD(VHDelegate defaultVHD) {
        // A null argument is ignored, so this setter never clears the fallback.
        if (defaultVHD != null) {
            this.defaultVHD = defaultVHD;
        }
    }

    @Deprecated
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return null;
    }


    /**
     * Drag handler in which every row can be dragged and swiping is turned off, so onItemDismiss
     * does nothing.
     */
    public static class SimpleDragHelper implements ItemTouchHelperAdapter {

        protected BasicCommonAdapter adapter;

        public SimpleDragHelper(BasicCommonAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean canDrag(int position) {
            return true;
        }

        @Override
        public boolean canSwipe(int position) {
            return false;
        }

        @Override
        public void onItemDismiss(int position) {
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (canDrag(fromPosition) && canDrag(toPosition)) {
                // Both positions pass through position2Index and must then fall inside
                // getAdvanceCount, otherwise the move is refused and false is returned.
                fromPosition = adapter.position2Index(fromPosition);
                toPosition = adapter.position2Index(toPosition);
                if (fromPosition >= 0 && fromPosition < adapter.getAdvanceCount() && toPosition >= 0 && toPosition < adapter.getAdvanceCount()) {
                    // This is a swap, not a remove and insert: moving 0 to 2 in [A, B, C] gives
                    // [C, B, A]. The whole list is then refreshed.
                    Collections.swap(adapter.getData(), fromPosition, toPosition);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
            return false;
        }
    }
}
