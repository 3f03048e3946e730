/*
 * Base ViewHolder that stores the bound item and its index, tags its item view with itself, and
 * offers small view helpers. Binding starts at setWrapperData, which unwraps ItemData, and goes on
 * to setData(T, int). That method skips an unchanged item, hands the item to an item view that
 * implements IBindData itself, or falls through to setData(T) to store it and tag the view. The
 * vh_tag tag lets notifyScrollStateChangedInBasicViewHolders find holders nested inside another
 * holder's view and pass scroll-state changes down the view tree. Subclasses implement initView,
 * which runs from this constructor before the subclass's own field initializers have run.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.debug.DebugTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class BasicViewHolder<T> extends RecyclerView.ViewHolder implements IBindData<T>, View.OnClickListener {

    /**
     * Replaced in the constructor with the runtime subclass's simple name.
     */
    protected String TAG = "";

    protected T mData;
    protected int mIndex;
    protected boolean handleClickInner = false;
    /**
     * True by default, so setData(T, int) rebinds even when the same item instance comes again.
     */
    protected boolean forceUpdateData = true;
    /**
     * False unless autoSetDataInView(true) is called.
     */
    protected boolean autoSetDataInView;

    protected Context mContext;

    protected boolean enableBindDebugData = false;

    protected String fromText;
    public Object obj;

    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public interface VisibilityChangeListener {
        void onVisibilityChange(int visibility);
    }

    protected VisibilityChangeListener visibilityChangeListener;

	public BasicViewHolder(Context context, @LayoutRes int layoutRes) {
		// Inflates with a null parent, so the root's layout_ attributes are not turned into
		// LayoutParams; fixFullWidth can supply them later.
		this(LayoutInflater.from(context).inflate(layoutRes, null));
	}

	public BasicViewHolder(View view) {
		super(view);
        mContext = view.getContext();
        TAG = this.getClass().getSimpleName();
		// Called during super-construction, so fields a subclass assigns in their declarations are
		// not yet set here and may overwrite what initView stored.
		initView(view);
	}

    public abstract void initView(View view);

    protected <V extends View>V findViewById(int resId){
        // Unchecked cast, so a wrong view type fails only when the caller uses the result.
        return itemView != null ? (V)itemView.findViewById(resId) : null;
    }

    public Context getContext() {
        return this.mContext;
    }

	public void setData(T data) {
        if (itemView != null) {
            // The vh_tag tag is what the scroll-state walk looks for when it reaches this view.
            itemView.setTag(R.id.vh_tag, this);
        }
        mData = data;
        if (enableBindDebugData) {
            DebugTools.bindViewDebugData(itemView, mData);
        }



    }

    @Override
    public void setData(T data, int index) {
        // The skip happens only with forceUpdateData off and the very same instance (reference
        // equality, not equals).
        if (!forceUpdateData && mData != null && mData == data) {
            return;
        }
        mIndex = index;
        mData = data;
        // When the item view binds itself, setData(T) is not called, so vh_tag is not set for this
        // holder.
        if (itemView instanceof IBindData && autoSetDataInView) {
            ((IBindData)itemView).setWrapperData(mData, mIndex);
        } else {
            if (enableBindDebugData) {
                DebugTools.bindViewDebugData(itemView, mData);
            }
            setData(data);
        }
    }

    public void setEnableBindDebugData(boolean enableBindDebugData) {
        this.enableBindDebugData = enableBindDebugData;
        // Turning debug data off clears the long-click listener only if a debug_data tag is
        // present; the tag itself stays.
        if (!enableBindDebugData ) {
            if (itemView != null && itemView.getTag(R.id.debug_data) != null) {
               itemView.setOnLongClickListener(null);
            }
        }
    }

    @Override
    public void setWrapperData(Object data, int index) {
        try {
            // ItemData wrappers are unwrapped to their data field before binding; cast failures
            // are ignored.
            if (data instanceof ItemData) {
                setData((T)((ItemData)data).data, index);
            } else {
                setData((T)data, index);
            }
        } catch (ClassCastException e) {
            //Cast Data Failed!
        }
    }

	public T getData() {
		return mData;
	}

    public int getIndex() { return mIndex;}

    public BasicViewHolder<T> autoSetDataInView(boolean autoSet) {
        autoSetDataInView = autoSet;
        return this;
    }

    public boolean isHandleClickInner() {
        return handleClickInner;
    }

    public void setHandleClickInner(boolean handleClickInner) {
        this.handleClickInner = handleClickInner;
    }

    protected void setItemViewClickInner(boolean asCLick) {
        this.handleClickInner = asCLick;
        // True routes clicks to this holder's onClick; false only marks itemView as not clickable.
        if (asCLick) {
            itemView.setOnClickListener(this);
        } else {
            itemView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setForceUpdateData(boolean forceUpdate) {
        forceUpdateData = forceUpdate;
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.visibilityChangeListener = listener;
    }

    @Deprecated
    public void setVisilibity(int visibility) {
        setVisibility(visibility);
    }

    public void setVisibility(int visilibity) {
        // The listener gets the same value, and only when itemView exists.
        if (itemView != null) {
            itemView.setVisibility(visilibity);
            if (visibilityChangeListener != null) {
                visibilityChangeListener.onVisibilityChange(visilibity);
            }
        }
    }

    public boolean isVisible() {
        return itemView != null && itemView.getVisibility() == View.VISIBLE;
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the item view's window token; if the service is unavailable, nothing happens.
        if (imm != null) {
            imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
        }
    }

    protected void fixFullWidth() {
        if (itemView != null) {
            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            // With no params yet, new LinearLayout params of full width and wrap-content height
            // are set; existing params only have their width changed.
            if (itemParams == null) {
                itemParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(itemParams);
            } else {
                itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public void setRefTag(Object ref) {
        if (itemView != null) {
            itemView.setTag(R.id.ref_tag, ref);
        }
    }

    public Object getRefTag() {
        if (itemView != null) {
            return itemView.getTag(R.id.ref_tag);
        }
        return null;
    }

    public Object findRefTag() {
        // Climbs from itemView through View parents and returns the first ref_tag found, so an
        // untagged holder inside a tagged parent gets the parent's tag.
        View child = itemView;
        while (child != null) {
            Object tag = child.getTag(R.id.ref_tag);
            if (tag != null) {
                return tag;
            }
            if (child.getParent() instanceof  View) {
                child = (View)child.getParent();
            } else {
                break;
            }
        }

        return null;
    }

    public void deattach() {
        // No-op unless itemView currently sits in a ViewGroup.
        if (itemView == null || !(itemView.getParent() instanceof  ViewGroup)) {
            return;
        }
        ((ViewGroup)itemView.getParent()).removeView(itemView);
    }

    public void notifyScrollStateChanged (ViewGroup parent, int scrollState) {
        BasicViewHolder.notifyScrollStateChangedInBasicViewHolders(itemView, parent, scrollState);
    }

    public static  void notifyScrollStateChangedInBasicViewHolders (View root, ViewGroup parent, int scrollState) {
        // Only walks attached roots; a tagged child takes over the walk for its own subtree
        // through its holder, and untagged ViewGroups are searched directly.
        if (root instanceof ViewGroup && root.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup)root;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child  = viewGroup.getChildAt(i);
                Object tag = child.getTag(R.id.vh_tag);
                if (tag instanceof BasicViewHolder) {
                    BasicViewHolder holder = (BasicViewHolder)tag;
                    holder.notifyScrollStateChanged(parent, scrollState);
                } else if (child instanceof ViewGroup) {
                    notifyScrollStateChangedInBasicViewHolders(child, parent, scrollState);
                }
            }
        }
    }

    public static <V extends BasicViewHolder>V createViewHolder(Class<V> clazz, View content) {
        if (content != null) {
            // getConstructor finds only a public (View) constructor; a missing one returns null
            // without a trace, and the other failures are printed and also return null.
            try {
                Constructor<?> contructor = clazz.getConstructor(View.class);
                return (V)contructor.newInstance(content);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public BasicViewHolder bindExternalClickListener(View.OnClickListener listener) {
        return this;
    }
}
