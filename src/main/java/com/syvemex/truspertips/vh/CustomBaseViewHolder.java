/*
 * Base for section holders. When the base holder hands over the item's root view, this class
 * stores it in rootView and then runs the no-argument initView() hook. Subclasses override the
 * hook to fill the root and find their child views. The class also reports and toggles the item
 * view's visibility.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.view.View;

import com.syvemex.truspertips.adpater.BasicViewHolder;

/**
 * Holder for a section of a page: keeps the section's root view and finds its child views in
 * initView().
 */
public class CustomBaseViewHolder extends BasicViewHolder<Object> {

    public View rootView;

    public CustomBaseViewHolder(View itemView) {
        super(itemView);
    }

    public CustomBaseViewHolder(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void initView(View view) {
        // rootView must be set before the hook runs, because subclasses inflate into it and search
        // it.
        rootView = view;
        initView();
    }

    protected void initView() {
    }

    public int getVisibility() {
        return itemView.getVisibility();
    }

    /** Shows the section when hidden, hides it when shown. */
    public void toggleVisibility() {
        setVisibility(isVisible() ? View.GONE : View.VISIBLE);
    }
}
