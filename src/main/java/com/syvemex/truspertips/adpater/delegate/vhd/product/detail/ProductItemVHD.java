/*
 * Shows one product as a grid cell by reusing the section holder's row building. The delegate
 * hands the holder a bare FrameLayout carrying the content id, and the holder makes that frame its
 * content layout. A lone Product is wrapped in a one-item list, so the list-based section logic
 * builds exactly one cell inside the frame.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;

import java.util.Collections;

/**
 * One product of a product grid: picture, name and price; a tap opens the product.
 */
public class ProductItemVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setId(com.syvemex.truspertips.R.id.content);
        return new ProductItemViewHolder(frame);
    }

    public static class ProductItemViewHolder extends BasicSectionViewHolder {

        public ProductItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            // The frame passed in becomes the content layout, so rows are added straight into it.
            contentLayout = (ViewGroup) view;
        }

        @Override
        public void setWrapperData(Object data, int index) {
            if (data instanceof Product) {
                // A singleton list lets the list-based setData build a single row; any other data
                // goes to the base handling unchanged.
                setData(Collections.singletonList(data), index);
            } else {
                super.setWrapperData(data, index);
            }
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            if (!(item instanceof Product)) {
                return null;
            }
            View cell = inflateProductRow(parent, com.syvemex.truspertips.R.layout.layout_vhd_cell, (Product) item);
            // The cell fills the frame's width and keeps its own height.
            cell.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return cell;
        }
    }
}
