/*
 * Delegate that builds view holders in one of three ways, tried in order. It returns a fixed
 * holder instance if one was given. Otherwise it constructs one by reflection from a class with a
 * public Context constructor. Failing that, it wraps the result of getItemView in a
 * BasicViewHolderImpl. obj and onClickListener are only stored through chained setters and are
 * never read in this class.
 */
package com.syvemex.truspertips.adpater.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SimpleVHDelegate<T, VH extends BasicViewHolder> extends VHDelegate {

    protected BasicViewHolder viewHolderImp;
    protected Class<? extends BasicViewHolder> viewHolderClass;

    public Object obj;
    public View.OnClickListener onClickListener;

    public SimpleVHDelegate(String tag, BasicViewHolder viewHolderImp) {
        this.tag = tag;
        this.viewHolderImp = viewHolderImp;
    }

    public SimpleVHDelegate(String tag, Class<? extends BasicViewHolder> viewHolderClass) {
        if (viewHolderClass == null) {
            throw new UnsupportedOperationException("Class can not be null");
        }
        this.tag = tag;
        this.viewHolderClass = viewHolderClass;
        // An empty tag defaults to the holder class's simple name. VHDelegateManager.register
        // replaces it with the registration key anyway.
        if (TextUtils.isEmpty(tag)) {
            this.tag = viewHolderClass.getSimpleName();
        }
    }

    public SimpleVHDelegate(String tag) {
        this.tag = tag;
    }

    public SimpleVHDelegate() {
    }

    @Override
    protected int getItemViewLayoutId() {
        // Returns 0, so subclasses must override this to supply a real layout. The default holder
        // path relies on the fallback in getItemView.
        return 0;
    }

    @Override
    protected View getItemView(ViewGroup parent) {
        // Any exception from inflation is caught, and a blank View is returned instead.
        try {
            return super.getItemView(parent);
        } catch (Exception e) {
            return new View(parent.getContext());
        }
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        if (viewHolderImp != null) {
            // This one instance is returned on every call, so all rows created through this
            // delegate share the same holder object.
            return viewHolderImp;
        } else if (viewHolderClass != null) {
            try {
                // Requires a public constructor taking a single Context. If the constructor is
                // missing or construction fails, control falls through to the generic holder
                // below.
                Constructor c =
                        viewHolderClass.
                                getConstructor(new Class[]{
                                        Context.class
                                });
                return (BasicViewHolder) c.newInstance(parent.getContext());
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return new BasicViewHolderImpl(getItemView(parent));
    }


    public SimpleVHDelegate setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public SimpleVHDelegate setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

}
