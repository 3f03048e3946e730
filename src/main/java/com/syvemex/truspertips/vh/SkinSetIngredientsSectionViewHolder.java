/*
 * Puts the ingredients layout into the row's root view when that view is still empty, and adds no
 * data binding or behaviour of its own.
 */
package com.syvemex.truspertips.vh;

import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;

/**
 * The ingredients section of the skin set pages.
 */
public class SkinSetIngredientsSectionViewHolder extends CustomBaseViewHolder {

    public SkinSetIngredientsSectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_skin_set_ingredients_section);
    }
}
