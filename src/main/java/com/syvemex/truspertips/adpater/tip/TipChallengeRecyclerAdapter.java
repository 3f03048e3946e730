/*
 * Adapts the tip feed for picking one tip or one product, and marks the picked row with a badge.
 * Callers store the picked tip id or product id through the setters, which redraw the list when
 * the value changes. Binding then compares each row's message id or product id with the stored
 * value to show or hide the badge. Rows the parent reports as type 100 are treated as tip rows,
 * and types 3, 1 and 16 get challenge-specific holders. Every other type is created and bound by
 * the parent feed adapter.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.widget.custom.TipItemView;

import java.util.List;

public class TipChallengeRecyclerAdapter extends TipFeedAdapter {

    /**
     * Message id of the picked tip. Binding only marks a row while this is positive, so zero, the
     * default, means nothing is picked.
     */
    private long pickedTipId;
    /**
     * Id of the picked product. It starts empty, so no product row is marked until a non-empty id
     * is set.
     */
    private String pickedProductId = "";

    public TipChallengeRecyclerAdapter(List<SuperTipData> datas) {
        super(datas);
    }

    public long getPickedTipId() {
        return pickedTipId;
    }

    /**
     * Redraws every row, and only when the id actually changes, so setting the same id twice costs
     * no rebind. The whole list is refreshed because the position of the previously marked row is
     * not kept.
     */
    public void setPickedTipId(long pickedTipId) {
        long originPickId = this.pickedTipId;
        this.pickedTipId = pickedTipId;
        if(originPickId != pickedTipId){
            notifyDataSetChanged();
        }
    }

    public String getPickedProductId() {
        return pickedProductId;
    }

    /**
     * Decides on a refresh with equals. When the stored id was null, the new id is still stored
     * but no refresh runs, and the marks change on the next bind.
     */
    public void setPickedProductId(String pickedProductId) {
        String originPickId = this.pickedProductId;
        this.pickedProductId = pickedProductId;
        if(originPickId != null && !originPickId.equals(pickedProductId)){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getAdvanceViewType(int position) {
        int type = super.getAdvanceViewType(position);
        // plain tip items are shown as pickable tip items
        if(type == 100){
            type = 1;
        }
        return type;
    }

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        // Type 3 gets the pick-product header, type 1 a tip holder and type 16 a product card with
        // a badge. Any other type goes to the feed adapter.
        if(viewType == 3){
            View convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_pick_product_header, parent, false);
            return new PickProductHeaderView(convertView);
        } else if(viewType == 1) {
            // The tip holder is built in code around a TipItemView so it can attach its badge to
            // the item container.
            return new PickedTipItemViewVH(new TipItemView(parent.getContext()));
        } else if(viewType == 16){
            View convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_product_new, parent, false);
            return new PickedProductItemViewVH(convertView);
        }
        return super.onCreateAdvanceViewHolder(parent, viewType);
    }

    @Override
    protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the remapped type, so a row the parent reports as type 100 binds here as a tip.
        int viewType = getAdvanceViewType(position);
        if(viewType == 1) {
            PickedTipItemViewVH tipItemViewVH = (PickedTipItemViewVH) holder;
            MessageData messageData = datas.get(position).messageData;
            tipItemViewVH.setData(messageData, position);
            // A row is marked only when its message id equals the picked id. Holders are reused,
            // so the badge is hidden in every other case to clear a mark left by an earlier row.
            if(pickedTipId > 0 && messageData != null && messageData.getMessageID() == pickedTipId){
                tipItemViewVH.pickedLabel.setVisibility(View.VISIBLE);
                tipItemViewVH.pickedLabelText.setText("1");
            } else {
                tipItemViewVH.pickedLabel.setVisibility(View.GONE);
            }
        } else if(viewType == 16){
            PickedProductItemViewVH tipItemViewVH = (PickedProductItemViewVH) holder;
            Product product = datas.get(position).product;
            tipItemViewVH.setData(product, position);
            // Products follow the same rule, matched by string id. An empty picked id marks
            // nothing.
            if (!TextUtils.isEmpty(pickedProductId) && product != null
                    && pickedProductId.equals(product.getId())){
                tipItemViewVH.pickedLabel.setVisibility(View.VISIBLE);
                tipItemViewVH.pickedLabelText.setText("1");
            } else {
                tipItemViewVH.pickedLabel.setVisibility(View.GONE);
            }
        } else {
            super.onBindAdvanceViewHolder(holder, position);
        }
    }

    /**
     * Product card holder that lays a picked badge over the card root.
     */
    public static class PickedProductItemViewVH extends TipFeedAdapter.ProductItemViewVH {

        FrameLayout pickedLabel;
        TextView pickedLabelText;

        public PickedProductItemViewVH(View itemView) {
            super(itemView);
            // The badge is only attached when the root is a FrameLayout or RelativeLayout, so it
            // is stacked over the card content.
            if (itemView instanceof FrameLayout || itemView instanceof RelativeLayout){
                final View labelView = LayoutInflater.from(itemView.getContext()).
                        inflate(R.layout.layout_picked_circle_layout, null);
                pickedLabel = labelView.findViewById(R.id.picked_label);
                pickedLabelText = labelView.findViewById(R.id.picked_label_text);
                ((ViewGroup) itemView).addView(labelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                pickedLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tip holder that places the same picked badge inside the TipItemView's item container.
     */
    public static class PickedTipItemViewVH extends BasicViewHolderImpl<MessageData> {

        FrameLayout pickedLabel;
        TextView pickedLabelText;

        public PickedTipItemViewVH(View itemView) {
            super(itemView);
            if (itemView instanceof TipItemView){
                final View labelView = LayoutInflater.from(itemView.getContext()).
                        inflate(R.layout.layout_picked_circle_layout, null);
                pickedLabel = labelView.findViewById(R.id.picked_label);
                pickedLabelText = labelView.findViewById(R.id.picked_label_text);
                ((TipItemView) itemView).getItemContainer().addView(labelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                pickedLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void setData(MessageData mData, int mIndex) {
            // Stores the message and index on the holder, then passes them to the TipItemView,
            // which draws the tip.
            this.mData = mData;
            this.mIndex = mIndex;
            if (itemView instanceof TipItemView){
                ((TipItemView) itemView).setData(mData, mIndex);
            }
        }
    }

    public static class PickProductHeaderView extends BasicViewHolderImpl {

        /**
         * Header holder. A click on the guide button goes to the hosting Context when that Context
         * implements View.OnClickListener; otherwise no listener is set.
         */
        public PickProductHeaderView(View itemView) {
            super(itemView);
            final View guideBtn = itemView.findViewById(R.id.guide_button);
            final Context context = itemView.getContext();
            if (guideBtn != null && context instanceof View.OnClickListener){
                guideBtn.setOnClickListener((View.OnClickListener) context);
            }
        }
    }

}
