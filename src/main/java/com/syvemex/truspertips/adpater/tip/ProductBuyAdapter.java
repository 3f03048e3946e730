/*
 * Feeds a list view one "Buy on <store>" text row per ExternalLink, with the row text built from a
 * string resource. setValue only swaps the list reference, so the view sees a new list only after
 * notifyDataSetChanged is called or the adapter is set again.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;

import java.util.List;

/**
 * The stores where an attached item can be bought, one "Buy on ..." row per external link.
 */
public class ProductBuyAdapter extends BaseAdapter {

    public enum ProductEnum {
        ITUNES
    }

    protected Context mContext;
    protected List<ExternalLink> links;
    /**
     * Store name used when a link has none; ITUNES is the only constant, so the fallback text is
     * currently always the ITUNES one.
     */
    protected ProductEnum type = ProductEnum.ITUNES;

    public ProductBuyAdapter(Context context) {
        this.mContext = context;
    }

    public void setType(ProductEnum type) {
        this.type = type;
    }

    public void setValue(List<ExternalLink> links) {
        this.links = links;
    }

    @Override
    public int getCount() {
        // A null list, before setValue is called, reads as zero rows, so the view makes no getView
        // or getItem calls.
        return links == null ? 0 : links.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay the same for an item when a new list is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of android.R.layout.simple_list_item_1 is a TextView, which is why the cast
            // below holds. A recycled row is reused as it is, and only its text is reset.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Each row names its own link's store; a link without a name falls back to the type's store.
        String store = links.get(position).getTextName();
        if (TextUtils.isEmpty(store)) {
            store = type == ProductEnum.ITUNES ? "iTunes" : "";
        }
        ((TextView) convertView).setText(mContext.getString(R.string.vhd_buy_on, store));
        return convertView;
    }
}
