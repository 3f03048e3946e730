/*
 * Concrete BasicViewHolder with an empty initView, for items that need only the base binding.
 */
package com.syvemex.truspertips.adpater;

import android.view.View;

public class BasicViewHolderImpl<T> extends BasicViewHolder<T> {

    public BasicViewHolderImpl(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View itemView) {

    }
    
}
