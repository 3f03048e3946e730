/*
 * Inflates one billing row per item and binds it in BillingViewHolder.setData. setData reads
 * "createdAt", "description" and "amount" through get, so JSON objects and maps are handled alike.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The membership's billing history: one row per transaction with its date, description and
 * amount. Transactions come as parsed JSON (a JSONObject or a Map).
 */
public class BillingHistoryAdapter extends BasicAdvancedAdapter<Object> {

    public BillingHistoryAdapter(Context context, List<Object> objects) {
        super(context, objects);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // The parent's context is used for inflating, not the adapter's stored one.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_billing_history_item, parent, false);
    }

    @Override
    protected BasicViewHolder<Object> onCreateBasicViewHolder(View view) {
        return new BillingViewHolder(view);
    }

    public static class BillingViewHolder extends BasicViewHolder<Object> {
        protected TextView dateView;
        protected TextView descView;
        protected TextView amountView;

        public BillingViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            dateView = findViewById(R.id.date);
            descView = findViewById(R.id.desc);
            amountView = findViewById(R.id.amount);
        }

        /**
         * Anything other than a JSONObject or a Map yields null for every key, so its row shows
         * blanks.
         */
        protected Object get(Object data, String key) {
            if (data instanceof JSONObject) {
                return ((JSONObject) data).opt(key);
            }
            if (data instanceof Map) {
                return ((Map) data).get(key);
            }
            return null;
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            Object time = get(data, "createdAt");
            // The time is taken as epoch milliseconds; values that are not numbers, as well as 0
            // and negatives, leave the date blank.
            if (time instanceof Number && ((Number) time).longValue() > 0) {
                // Formatted with the pattern "MMM dd, yyyy" in the default locale and time zone,
                // using a new formatter for each row.
                dateView.setText(new SimpleDateFormat("MMM dd, yyyy").format(new Date(((Number) time).longValue())));
            } else {
                dateView.setText("");
            }
            Object desc = get(data, "description");
            // Any non-null description is shown through String.valueOf, so a number appears as its
            // text.
            descView.setText(desc != null ? String.valueOf(desc) : "");
            Object amount = get(data, "amount");
            // For example, 12.5 shows "$12.50" and 3 shows "$3.00". A string amount such as "12.5"
            // shows nothing, because only Number values are formatted.
            amountView.setText(amount instanceof Number ? String.format("$%.2f", ((Number) amount).doubleValue()) : "");
        }
    }
}
