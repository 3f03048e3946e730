/*
 * Binds OrderVO objects into two kinds of order-history rows. SimpleOrderItemVHD supplies the
 * layout id for its rows and wraps each item view in a SimpleOrderItemViewHolder, which shows the
 * placement date and the order number. RefillOrderItemViewHolder is built directly from a Context.
 * It shows either a shipped or an ordered date, plus a product name. That name becomes an
 * underlined link to OrderDetailActivity for the bound order.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.OrderDetailActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SimpleOrderItemVHD extends SimpleVHDelegate {
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new SimpleOrderItemViewHolder(getItemView(parent));
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_prescription_order_history_item;
    }

    public static class SimpleOrderItemViewHolder extends BasicViewHolder<OrderVO> {

        TextView orderDateView;

        TextView orderNumberView;

        public SimpleOrderItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            orderDateView = (TextView) view.findViewById(R.id.order_placed_date);
            orderNumberView = (TextView) view.findViewById(R.id.order_number);
        }

        @Override
        public void setData(OrderVO data) {
            super.setData(data);

            if (data != null) {
                long orderPlace = data.getCreatedAt();
                // The pattern uses the full month name, a two-digit day and a four-digit year, in
                // the default locale and time zone. A created time of zero is still formatted, as
                // the epoch date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                String orderTime = simpleDateFormat.format(new Date(orderPlace));
                orderDateView.setText(orderTime);
                orderNumberView.setText(data.getOrderNo());

            }
        }

    }


    public static class RefillOrderItemViewHolder extends BasicViewHolder<OrderVO> {

        public TextView orderNameView;
        public View underline;
        public TextView orderDateView;
        public String productName;
        /**
         * Created once in initView and reused for every bind of this holder.
         */
        private SimpleDateFormat dateFormat;

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public RefillOrderItemViewHolder(Context context) {
            super(context, R.layout.layout_prescription_refill_order_history_item);
        }

        @Override
        public void initView(View view) {
            orderNameView = (TextView) findViewById(R.id.order_name);
            orderDateView = (TextView) findViewById(R.id.order_date);
            underline = findViewById(R.id.underline);

            dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            // Forces match-parent width and wrap-content height no matter how the row is added
            // later.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void setData(OrderVO data) {
            super.setData(data);
            // The tag is set even for null data, which clears the order left by an earlier bind.
            itemView.setTag(data);

            if (data != null) {


                long timeStamp = data.getCreatedAt();
                long shippedAt = data.getShippedAt();
                String status = data.getStatus();
                // Only the exact status "SHIPPED" uses the shipped time; any other status,
                // including null, shows the creation time.
                if ("SHIPPED".equals(status)) {
                    String date = dateFormat.format(new Date(shippedAt));
                    orderDateView.setText(String.format("Shipped on %s", date));
                } else {
                    String date = dateFormat.format(new Date(timeStamp));
                    orderDateView.setText(String.format("Ordered on %s", date));
                }

                // The name passed to setProductName is the fallback and must be set before
                // setData; a non-empty product name from the first valid order item overrides it.
                orderNameView.setText(productName);

                // Prefer the first valid order item's product name when present
                List<OrderItem> validOrderItems = data.getValidOrderItems();
                if (validOrderItems != null && !validOrderItems.isEmpty()) {
                    OrderItem orderItem = validOrderItems.get(0);
                    if (orderItem != null) {
                        String prod = orderItem.getProductName();
                        if (!TextUtils.isEmpty(prod)) {
                            orderNameView.setText(prod);
                        }
                    }
                }

                // The listener captures this bind's order, and each bind replaces it. It sends
                // "from" set to "Prescription" and the order id under Constants.INTENT_ORDER_ID.
                orderNameView.setOnClickListener(v -> {
                    getContext().startActivity(new Intent(getContext(), OrderDetailActivity.class).putExtra("from", "Prescription").putExtra(Constants.INTENT_ORDER_ID, data.getId()));
                });

                // Every non-null bind restores the link state, even after an earlier
                // setClickable(false).
                setClickable(true);
            }
        }

        public void showUnderline(boolean showUnderline) {
            underline.setVisibility(showUnderline ? View.VISIBLE : View.GONE);
        }

        /**
         * The underline mirrors clickability, so a disabled name no longer looks like a link.
         */
        public void setClickable(boolean clickable) {
            orderNameView.setClickable(clickable);
            orderNameView.getPaint().setUnderlineText(clickable);
        }

        /**
         * Sets both texts directly and leaves the tag, the click listener and the link state as an
         * earlier bind left them.
         */
        public void setData(String orderName, String orderDate) {
            orderNameView.setText(orderName);
            orderDateView.setText(orderDate);
        }
    }
}
