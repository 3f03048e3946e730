/*
 * Shows a titled pager of products, with an extra child view that lists the tips mentioning
 * whichever product is currently shown. The delegate builds a ProductViewPagerWithExtraItemView in
 * code rather than inflating a layout. The holder attaches a ProductExtraTipsMentioningView to
 * that pager in initView and keeps it in step through the pager's product-changed callback. A
 * wrapped ItemData supplies the title from its tag and the product list from its data. Any other
 * payload goes to the base class.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.widget.custom.muse.ProductExtraTipsMentioningView;
import com.syvemex.truspertips.widget.custom.muse.ProductViewPagerWithExtraItemView;

import java.util.List;

public class ProductBuzzVHD extends SimpleVHDelegate {

    @Override
    protected View getItemView(ViewGroup parent) {
        return new ProductViewPagerWithExtraItemView(parent.getContext());
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ProductBuzzViewHolder(getItemView(parent));
    }

    public static class ProductBuzzViewHolder extends BasicViewHolder<List<Product>> {
        protected ProductViewPagerWithExtraItemView productViewPagerView;
        protected ProductExtraTipsMentioningView tipMentioningLayout;

        public ProductBuzzViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            productViewPagerView = (ProductViewPagerWithExtraItemView) view;
            tipMentioningLayout = new ProductExtraTipsMentioningView(view.getContext());
            productViewPagerView.addExtraChildView(tipMentioningLayout);
            // Each time the pager reports a different product, the tips view is refilled from that
            // product's tip list, so the extra view follows the visible page.
            productViewPagerView.setProductChangedListener(product -> tipMentioningLayout.setData(product.getTipList()));
        }

        @Override
        public void setWrapperData(Object data, int position) {
            if (data instanceof ItemData) {
                ItemData itemData = (ItemData) data;
                productViewPagerView.setTitle(itemData.tag);
                // The list cast is unchecked: the element type is not verified here. This path
                // assumes an ItemData routed to this delegate carries Product items.
                setData((List<Product>) itemData.data,position);
            }else super.setWrapperData(data, position);
        }

        @Override
        public void setData(List<Product> data) {
            super.setData(data);
            // A null list leaves the pager showing whatever it was given before, which matters
            // when the holder is reused.
            if(data!=null){
                productViewPagerView.setData(data);
            }
        }
    }

}
