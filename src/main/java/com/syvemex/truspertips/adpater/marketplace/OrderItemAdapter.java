/*
 * Backs a list of order items. Each row is an OrderItemView, reused when the recycled view is one,
 * and given the item together with its position.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.widget.custom.OrderItemView;

import java.util.List;

/**
 * The items of an order, each shown by an OrderItemView.
 */
public class OrderItemAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<OrderItem> orderItems;

    public OrderItemAdapter(Context context, List<OrderItem> orderItems) {
        this.mContext = context;
        this.orderItems = orderItems;
    }

    @Override
    public int getCount() {
        // A null list reports no rows.
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView of any other type is ignored, and a new OrderItemView is built.
        OrderItemView itemView = convertView instanceof OrderItemView ? (OrderItemView) convertView : new OrderItemView(mContext);
        itemView.setData(orderItems.get(position), position);
        return itemView;
    }
}
