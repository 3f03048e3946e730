/*
 * Turns chat channel lines into RecyclerView text rows. The adapter inflates one text row per
 * line, and each ChannelItemViewHolder works out the text for that row from the line's type and
 * payload. Order-item and product payloads are parsed from JSON again on every bind.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.ChannelItemData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The lines of a chat channel: text lines ("c") show their text, order-item ("oi") and product
 * ("p") lines show the content of their JSON payload.
 */
public class ChannelItemDataRecyclerAdapter extends BasicAdvancedAdapter<ChannelItemData> {

    protected List participants;

    public ChannelItemDataRecyclerAdapter(Context context, List<ChannelItemData> objects) {
        super(context, objects);
    }

    /**
     * Replaces the participant list and redraws every row.
     */
    public void setParticipants(List participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_item_data, parent, false);
    }

    @Override
    protected BasicViewHolder<ChannelItemData> onCreateBasicViewHolder(View view) {
        return new ChannelItemViewHolder(view);
    }

    public static class ChannelItemViewHolder extends BasicViewHolder<ChannelItemData> {
        protected TextView contentView;

        public ChannelItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            contentView = findViewById(R.id.content);
        }

        @Override
        public void setData(ChannelItemData data) {
            super.setData(data);
            // A null line returns before the text view is touched.
            if (data == null) {
                return;
            }
            // Text starts empty, so an unknown type with no payload, or a payload that fails to
            // parse, clears a recycled row instead of keeping the previous line's text.
            String text = "";
            try {
                String type = data.getType();
                if ("oi".equals(type)) {
                    text = new ChannelItemData.OrderItemInChannel(new JSONObject(data.getPayload())).content;
                } else if ("p".equals(type)) {
                    text = new ChannelItemData.ProductInChannel(new JSONObject(data.getPayload())).content;
                } else if (data.getPayload() != null) {
                    text = String.valueOf(data.getPayload());
                }
            } catch (JSONException | ClassCastException e) {
                // A parse failure is only printed, and the row then shows empty text.
                e.printStackTrace();
            }
            contentView.setText(text);
        }
    }
}
