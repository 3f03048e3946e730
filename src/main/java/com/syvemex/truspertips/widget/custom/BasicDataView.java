/*
 * Hosts one inflated or supplied content view inside a vertical LinearLayout and binds a typed
 * data item to it through the subclass hooks initView and bindData. Setting the root view replaces
 * all children, makes this view the root's click listener and then runs initView, so a root view
 * must be in place before setData can bind non-null data. setData stores the item, calls bindData
 * when allowed and hands the item to DebugTools for the clickable root or for this view.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syvemex.truspertips.adpater.IBindData;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.TrusperUtils;

public abstract class BasicDataView<T> extends LinearLayout implements
        View.OnClickListener, IBindData<T> {
    /**
     * Hosted content view; it stays null until setRootView or inflateAndAttached runs.
     */
    protected View mRootView;
    protected Context mContext;
    protected T mData;
    /**
     * When true, setData binds even a null item; otherwise null data is stored but not bound.
     */
    protected boolean allowNull;
    //记住自己的来源
    protected String fromText;

    /**
     * Row index stored by setData(T, int) before binding, so bindData can read it.
     */
    protected int position;
    public Object obj;

    public void setFromText(String fromText){
        this.fromText = fromText;
    }

    public BasicDataView(Context context) {
        super(context);
        this.mContext = context;
    }

    public BasicDataView(Context context, int rootViewId) {
        this(context, LayoutInflater.from(context).inflate(rootViewId, null));
    }

    public BasicDataView(Context context, View rootView) {
        this(context);
        setRootView(rootView);
    }

    public BasicDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Neither attribute constructor sets a root view; subclasses must call setRootView or
     * initRootView themselves.
     */
    public BasicDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public View getUltimateRootView() {
        return super.getRootView();
    }

    public void setRootViewClickable(boolean isClickable) {
        if (mRootView != null) {
            mRootView.setClickable(isClickable);
        }
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
        // A null view leaves the current children untouched and skips initView.
        if (mRootView != null) {
            setOrientation(VERTICAL);
            removeAllViews();
            addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mRootView.setOnClickListener(this);
            initView();
        }
    }

    public void setRootView(int resourceId) {
        setRootView(LayoutInflater.from(mContext).inflate(resourceId, null));
    }

    protected void inflateAndAttached(int resourceId, int orientation) {
        // Inflating with this as parent attaches the layout and returns this view itself, so
        // mRootView becomes this and, unlike setRootView, no click listener is installed.
        mRootView = LayoutInflater.from(mContext).inflate(resourceId, this);
        setOrientation(orientation);
        initView();
    }

    protected void initRootView(int resourceId) {
        inflateAndAttached(resourceId, VERTICAL);
    }

    protected abstract void initView();

    public T getData() {
        return mData;
    }

    @Override
    public void onClick(View v) {

    }

    public void setData(T data) {
        this.mData = data;
        // Example: with allowNull false, setData(null) only stores null and the previously bound
        // content stays on screen.
        if (allowNull || (data != null && mRootView != null)) {
            bindData(data);
            //需要debug的时候贴在数据上或者点击的地方都行
            DebugTools.bindViewDebugData((mRootView.isClickable()
                    ? mRootView : this), data);
        }
    }


    /**
     * 带position的setData
     *
     * @param data
     * @param position
     */
    @Override
    public void setData(T data, int position) {
        this.position = position;
        setData(data);
    }

    @Override
    public void setWrapperData(Object object, int position) {
        setData((T) object, position);
    }

    public Activity getActivity() {
        return TrusperUtils.getActivityFromView(this);
    }

    protected abstract void bindData(T data);

    // 设置data可以为空
    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }
}
