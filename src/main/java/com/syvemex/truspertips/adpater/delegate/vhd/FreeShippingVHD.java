/*
 * Renders a single banner row whose text is a formatted string built from the app config's minimum
 * spend for free shipping. The delegate inflates the banner layout and wraps it in its nested
 * holder. The holder finds its text view once in initView and rewrites the text on every setData.
 * The bound data itself is never read.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.AppConfigHelper;

/**
 * Banner row telling the order total above which shipping is free (from the app config).
 */
public class FreeShippingVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_free_shipping_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FreeShippingViewHolder(getItemView(parent));
    }

    public static class FreeShippingViewHolder extends BasicViewHolder<Object> {
        protected TextView textView;

        public FreeShippingViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            textView = findViewById(R.id.text);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // The amount is fetched through AppConfigHelper on every bind rather than kept in the
            // holder.
            textView.setText(mContext.getString(R.string.vhd_free_shipping, AppConfigHelper.getMinSpendForFreeShipping()));
        }
    }
}
