/*
 * Binds Shop rows in the shared row layout. The adapter inflates layout_vhd_row and wraps it in a
 * StoreViewHolder. That holder finds its three views once and fills them in setData. The holder is
 * public and static, and StoreWithProductAdapter inherits this whole binding.
 */
package com.syvemex.truspertips.adpater.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * Stores (Shop): logo, name and description; taps are reported through the adapter's item click
 * listener.
 */
public class SearchStoreRecyclerAdapter extends BasicAdvancedAdapter<Shop> {

    public SearchStoreRecyclerAdapter(Context context, List<Shop> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_row, parent, false);
    }

    @Override
    protected BasicViewHolder<Shop> onCreateBasicViewHolder(View view) {
        return new StoreViewHolder(view);
    }

    public static class StoreViewHolder extends BasicViewHolder<Shop> {
        protected ImageView imageView;
        protected TextView nameView;
        protected TextView descView;

        public StoreViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
        }

        @Override
        public void setData(Shop shop) {
            super.setData(shop);
            // The null entry is still recorded by super.setData before returning.
            if (shop == null) {
                return;
            }
            nameView.setText(shop.getName());
            descView.setText(shop.getDescription());
            // The logo is requested on every bind, with whatever URL the shop returns.
            TaImageLoader.load2(mContext, shop.getImgUrl(), imageView);
        }
    }
}
