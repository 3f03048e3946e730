/*
 * Renders an order's price breakdown. The rows are subtotal with an item count, shipping and
 * handling, promo, tax, doctor visit, consultation, reward points and total. A nested reward
 * holder receives the stay-save discount. The holder can inflate its own layout from a Context or
 * wrap an existing view. initView binds each labelled row and enlarges the subtotal and total
 * rows. setData walks the valid order items to count units and detect prescriptions, then formats
 * each fee as a dollar string and shows or hides the optional rows. A null order hides the whole
 * view.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;

import java.util.List;

public class OrderSummaryFeesViewHolder extends BasicViewHolder<OrderVO> {

    public CustomLabelTextView subtotalView;
    public CustomLabelTextView shippingHandlingView;
    public CustomLabelTextView promoView;
    public CustomLabelTextView taxView;
    public CustomLabelTextView doctorView;
    public CustomLabelTextView doctorConsultationView;
    public CustomLabelTextView staySaveView;
    public CustomLabelTextView rewardPointsView;
    public CustomLabelTextView totalView;

    /**
     * Receives the prescription type and the stay-save discount in setData. The holder's own
     * stay-save row is always hidden.
     */
    public RewardStaySaveInOrderViewHolder rewardVH;

    public OrderSummaryFeesViewHolder(Context mContext) {
        super(mContext, R.layout.layout_order_summary_price);
    }

    public OrderSummaryFeesViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View mItemView) {
        subtotalView = (CustomLabelTextView) findViewById(R.id.subtotal_fee);
        shippingHandlingView = (CustomLabelTextView) findViewById(R.id.shipping_handling_fee);
        promoView = (CustomLabelTextView) findViewById(R.id.promo_fee);
        taxView = (CustomLabelTextView) findViewById(R.id.tax_fee);
        doctorView = (CustomLabelTextView) findViewById(R.id.doctor_fee);
        doctorConsultationView = (CustomLabelTextView) findViewById(R.id.doctor_consultation);
        staySaveView = (CustomLabelTextView) findViewById(R.id.stay_save_fee);
        rewardPointsView = (CustomLabelTextView) findViewById(R.id.reward_points_fee);
        totalView = (CustomLabelTextView) findViewById(R.id.total_fee);

        rewardVH = new RewardStaySaveInOrderViewHolder(findViewById(R.id.reward_stay_save));

        // The subtotal and total rows get 18sp black text on both the label and the value, which
        // sets them apart from the other fee rows.
        subtotalView.getLabelView().setTextSize(18);
        subtotalView.getLabelView().setTextColor(Color.parseColor("#000000"));
        subtotalView.getValueView().setTextSize(18);
        subtotalView.getValueView().setTextColor(Color.parseColor("#000000"));

        totalView.getLabelView().setTextSize(18);
        totalView.getLabelView().setTextColor(Color.parseColor("#000000"));
        totalView.getValueView().setTextSize(18);
        totalView.getValueView().setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void setData(OrderVO orderVO) {
        super.setData(orderVO);
        if (orderVO != null) {
            // order item 是否含处方药
            List<OrderItem> orderItemList = orderVO.getValidOrderItems();
            // num adds up item amounts rather than counting lines: two lines with amounts 2 and 1
            // give 3.
            int num = 0;
            boolean isPrescription = false;
            String rxType = "";
            if (orderItemList != null && orderItemList.size() > 0) {
                for (OrderItem item : orderItemList) {
                    num += item.getAmount();
                    // When several items are prescriptions, each match overwrites rxType, so the
                    // last one in list order wins.
                    if (Product.ProductType.PRESCRIPTION.equals(item.getProductType())) {
                        isPrescription = true;
                        rxType = MuselyHelper.getRxTypeByProduct(item.getProductId(), item.getSkuId());
                    }
                }
            }
            // item quantity
            if (num > 0) {
                // Example: 3 units give Subtotal(3 items):, and 1 unit gives Subtotal(1 item):. An
                // empty or missing item list falls back to Subtotal:.
                subtotalView.setLabel(String.format("Subtotal(%d %s):", num, (num > 1 ? "items" : "item")));
            } else {
                subtotalView.setLabel("Subtotal:");
            }
            // show fees
            double subTotalAmount = orderVO.getGoodsFee();
            double totalAmount = orderVO.getTotalFee();
            double taxAmount = orderVO.getTaxFee();
            // Shipping and handling share one row, so 4.99 logistics plus 1.00 handling is shown
            // as 5.99. A sum of zero or less is shown as Free.
            double shipHandAmount = orderVO.getLogisticsFee() + orderVO.getHandlingFee();
            double promoAmount = orderVO.getDiscountFee();
            double rewardPoints = orderVO.getAppliedTrusperPointFee();
            double staySaveAmount = orderVO.getRxStaySaveDiscount();
            double doctorConsult = orderVO.getDoctorConsultFee();
            // The discounted visit fee is used when it is zero or more, otherwise the regular fee.
            // If both are negative the price stays 0. Example: discounted -1 and regular 30 give
            // 30, while discounted 0 gives 0 whatever the regular fee is.
            double doctorPrice = 0;
            if (orderVO.getDiscountedDoctorVisitFee() >= 0) {
                doctorPrice = orderVO.getDiscountedDoctorVisitFee();
            } else if (orderVO.getDoctorVisitFee() >= 0) {
                doctorPrice = orderVO.getDoctorVisitFee();
            }
            subtotalView.setValue("$" + TrusperUtils.formatPrice3(subTotalAmount));
            totalView.setValue("$" + TrusperUtils.formatPrice3(totalAmount));
            taxView.setValue("$" + TrusperUtils.formatPrice3(taxAmount));
            if (shipHandAmount > 0) {
                shippingHandlingView.setValue("$" + TrusperUtils.formatPrice3(shipHandAmount));
            } else {
                shippingHandlingView.setValue("Free");
            }
            // Discounts are shown with a leading minus and are hidden when they are zero or less.
            if (promoAmount > 0) {
                promoView.setValue("- $" + TrusperUtils.formatPrice3(promoAmount));
                promoView.setVisibility(View.VISIBLE);
            } else {
                promoView.setVisibility(View.GONE);
            }
            // doctorPrice is at least 0 after the selection above, so this row shows for every
            // order that has a prescription item, a $0 visit included.
            if (isPrescription && doctorPrice >= 0) {
                doctorView.setValue("$" + TrusperUtils.formatPrice3(doctorPrice));
                doctorView.setVisibility(View.VISIBLE);
            } else {
                doctorView.setVisibility(View.GONE);
            }
            // The consultation row needs both a prescription item and a positive fee.
            if (isPrescription && doctorConsult > 0) {
                doctorConsultationView.setValue("$" + TrusperUtils.formatPrice3(doctorConsult));
                doctorConsultationView.setVisibility(View.VISIBLE);
            } else {
                doctorConsultationView.setVisibility(View.GONE);
            }
            // The stay-save amount goes to rewardVH below, so this row is hidden on every bind.
            staySaveView.setVisibility(View.GONE);
            if (rewardPoints > 0) {
                rewardPointsView.setValue("- $" + TrusperUtils.formatPrice3(rewardPoints));
                rewardPointsView.setVisibility(View.VISIBLE);
            } else {
                rewardPointsView.setVisibility(View.GONE);
            }
            // An order without prescription items passes an empty rxType.
            rewardVH.setRxType(rxType);
            rewardVH.setRewardFee(staySaveAmount);
            // Visibility is restored here because a bind with a null order may have hidden the
            // view.
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }
}
