/*
 * Renders refill-order carts for prescription services: a card per shipment with product rows and
 * a price breakdown, a compact name-and-date row, a cart-wide fee summary, and popups that show
 * the same data in more detail. In its list form, RxServiceRefillCartViewHolder has a "View
 * details" link that opens RxServiceRefillCartPopup, which hosts a second holder in details mode
 * with the same position and data. RxServiceRefillCartV2Popup stacks one details-mode holder per
 * CartData of a CartObject and passes visit data to each. RxServiceCartViewHolder shows totals for
 * a CartObject and wires two reward popups, where RewardsAppliedPopup links to
 * RewardsBreakdownPopup, which opens only once setData has given it a cart.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One shipment of a refill cart. setData builds the product rows and fee lines, and setPosition
 * sets the shipment header and indent. setVisits must follow setData, because it works on the
 * product rows that setData created.
 */
public class RxServiceRefillCartViewHolder extends BasicViewHolder<CartData> {
    /**
     * Shown only when there are several shipments and the holder is not in details mode; see
     * setPosition.
     */
    public View leftIndicator;
    public TextView seqView;
    public TextView orderedDateView;
    public View itemsSection;
    public LinearLayout productsLayout;
    /**
     * Child holders for the rows in productsLayout, kept in the same order as the rows so
     * setVisits can reach each one; setData rebuilds this list.
     */
    public List<RxServiceProductItemViewHolder> productsContainer;
    @Deprecated
    public View productLine;
    @Deprecated
    public View totalLine;
    public CustomLabelTextView rxSubTotalLabel;
    public CustomLabelTextView rxDiscountLabel;
    public CustomLabelTextView rxRewardLabel;
    public CustomLabelTextView rxShippingLabel;
    public CustomLabelTextView rxTaxLabel;
    public CustomLabelTextView rxTotalLabel;

    /**
     * Set by setDetailsMode. In details mode the items label is plain text with no link, and the
     * left indicator and indent stay off.
     */
    public boolean detailsMode;
    /**
     * Total number of shipments, stored by setPosition so viewDetailsPopup can give the popup's
     * holder the same header.
     */
    public int count;

    public RxServiceRefillCartViewHolder(View itemView) {
        super(itemView);
    }

    public RxServiceRefillCartViewHolder(Context context) {
        super(context, R.layout.layout_rx_service_refill_cart);
    }

    @Override
    public void initView(View rootView) {
        fixFullWidth();
        leftIndicator = findViewById(R.id.left_indicator);
        seqView = findViewById(R.id.seq);
        orderedDateView = findViewById(R.id.ordered_date);
        itemsSection = findViewById(R.id.items_section);
        productsLayout = findViewById(R.id.rx_products);
        // Starts empty here; setData adds one holder per cart item.
        productsContainer = new ArrayList<>();
        productLine = findViewById(R.id.product_line);
        totalLine = findViewById(R.id.total_line);

        rxSubTotalLabel = findViewById(R.id.rx_sub_total);
        rxDiscountLabel = findViewById(R.id.rx_discount);
        rxRewardLabel = findViewById(R.id.rx_reward);
        rxShippingLabel = findViewById(R.id.rx_shipping);
        rxTaxLabel = findViewById(R.id.rx_tax);
        rxTotalLabel = findViewById(R.id.rx_total);
        // The total line uses a 20sp font for both label and value, so it stands out from the
        // other fee lines.
        rxTotalLabel.getLabelView().setTextSize(20);
        rxTotalLabel.getValueView().setTextSize(20);
    }

    @Override
    public void setData(CartData data) {
        super.setData(data);
        if (null == data) {
            return;
        }

        // A value of 0 or less means no preferred date. The date view is hidden in that case, so a
        // reused holder does not keep the previous date visible.
        long fillDate = data.getPreferStartDate();
        if (fillDate > 0) {
            // Uses the device's default locale and time zone, so the same timestamp can show a
            // different month name or day on different devices.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            String dateStr = dateFormat.format(new Date(fillDate));
            TrusperUtils.setTextViewHtml(orderedDateView, String.format("Will be filled on <b>%s</b>", dateStr));
            orderedDateView.setVisibility(View.VISIBLE);
        } else {
            orderedDateView.setVisibility(View.GONE);
        }
        ArrayList<CartItem> cartItems = data.getCartItems();
        int itemCount = 0;
        if (null != cartItems && cartItems.size() > 0) {
            itemCount = cartItems.size();
            // Old rows are dropped before new ones are added, so a holder reused for another
            // CartData does not stack rows from both carts.
            productsLayout.removeAllViews();
            productsContainer.clear();

            for (CartItem cartItem : cartItems) {
                RxServiceProductItemViewHolder vh = new RxServiceProductItemViewHolder(getContext());
                // Each row shows its promo info and its price inside this cart.
                vh.enableShowPromo = true;
                vh.setData(cartItem);
                vh.showPriceView(true);
                productsLayout.addView(vh.rootView);
                productsContainer.add(vh);
            }
        }

        // With three items the label reads "Items (3):".
        String itemsLabelStr = String.format("Items (%d):", itemCount);
        TextView labelView = rxSubTotalLabel.getLabelView();
        // In the list form the label becomes a link that opens the details popup. In details mode
        // it is plain text and not clickable, so the popup cannot open another popup.
        if (detailsMode) {
            rxSubTotalLabel.setLabel(itemsLabelStr);
            labelView.setClickable(false);
        } else {
            String html = itemsLabelStr + " <u><font color='#e86989'>View details</font></u>";
            TrusperUtils.setTextViewHtml(labelView, html);
            labelView.setOnClickListener(v -> viewDetailsPopup());
        }

        rxSubTotalLabel.setValue("$" + TrusperUtils.formatPrice3(data.getGoodsFee()));
        rxTotalLabel.setValue("$" + TrusperUtils.formatPrice3(data.getTotalFee()));

        // Shipping and handling appear as one sum. When the sum is 0 or less, the line reads FREE.
        double shippingFee = data.getShippingFee() + data.getHandlingFee();
        if (shippingFee > 0) {
            rxShippingLabel.setValue("$" + TrusperUtils.formatPrice3(shippingFee));
        } else {
            rxShippingLabel.setValue("FREE");
        }
        rxShippingLabel.setVisibility(View.VISIBLE);
        rxTaxLabel.setVisibility(View.VISIBLE);

        PromoCode promoCode = data.getPromoCode();
        double discountFee = data.getDiscountFee();
        // The discount line is shown only for a positive fee. When a promo object is present, its
        // code is added in parentheses: code ABC gives "Promo Code(ABC)".
        if (discountFee > 0) {
            rxDiscountLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountFee)));
            if (promoCode != null) {
                String desc = "Promo Code" +
                        String.format("(%s)", promoCode.getPromoCode());

                rxDiscountLabel.setLabel(desc);
            } else {
                rxDiscountLabel.setLabel("Promo Code");
            }
            rxDiscountLabel.setVisibility(View.VISIBLE);
        } else {
            rxDiscountLabel.setVisibility(View.GONE);
        }

        // Gift card credit applied to this shipment is shown as a negative amount, and the line is
        // hidden when the credit is 0 or less.
        double rewardAmount = data.getAppliedTrusperGiftCardFee();
        if (rewardAmount > 0) {
            rxRewardLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(rewardAmount)));
            rxRewardLabel.setVisibility(View.VISIBLE);
        } else {
            rxRewardLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Call before setPosition, because setPosition reads detailsMode to decide whether to show the
     * indicator and indent. This also forces the product list to be visible.
     */
    public void setDetailsMode() {
        this.detailsMode = true;
        leftIndicator.setVisibility(View.GONE);
        productsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * position is 0-based, so position 1 with count 3 gives "Shipment 2/3". With a single shipment
     * the header is hidden.
     */
    public void setPosition(int position, int count) {
        this.mIndex = position;
        this.count = count;

        seqView.setText(String.format("Shipment %d/%d", mIndex + 1, count));

        seqView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        boolean needMargin = count > 1 && !detailsMode;
        leftIndicator.setVisibility(needMargin ? View.VISIBLE : View.GONE);

        // The 20dp indent is applied only when the items section has margin layout params;
        // otherwise the margin is left unchanged.
        if (itemsSection.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemsSection.getLayoutParams();
            params.leftMargin = needMargin ? TrusperUtils.dip2px(getContext(), 20) : 0;
        }
    }

    /**
     * Does nothing until setData has stored a cart. The popup's holder gets the same position and
     * count before its data, so its header matches this card.
     */
    public void viewDetailsPopup() {
        if (null != mData) {
            RxServiceRefillCartPopup popup = new RxServiceRefillCartPopup(getContext());
            popup.vh.setPosition(mIndex, count);
            popup.setData(mData);
            popup.show(itemView);
        }
    }

    /**
     * Call after setData, because this works on the product rows that setData built. Null visits
     * leave the rows unchanged.
     */
    public void setVisits(List<TeaDocVisitData> visits) {
        if (null == visits) {
            return;
        }

        if (null != productsContainer && productsContainer.size() > 0) {
            for (RxServiceProductItemViewHolder vh : productsContainer) {
                String rxType = vh.getRxType();
                // Rows with no rx type cannot match a visit, so they are skipped.
                if (TextUtils.isEmpty(rxType)) {
                    continue;
                }

                // Only the first visit whose service category matches the row's rx type is
                // applied; later matches are ignored.
                for (TeaDocVisitData visit : visits) {
                    if (MuselyHelper.isSameRxType(rxType, visit.getRxServiceCategory())) {
                        vh.monitorPreferDosage(String.valueOf(visit.getI()));
                        vh.setPreferredDosage(visit.getRequestedDosage());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compact row that shows a cart name and its fill date. setData only stores the data and
     * updates no views, so the text comes from setNameAndDate.
     */
    public static class RxRefillCartSimpleViewHolder extends BasicViewHolder<CartData> {
        public TextView nameView;
        public TextView editView;

        public RxRefillCartSimpleViewHolder(Context context) {
            super(context, R.layout.layout_renew_v2_refill_cart_item_simple);
        }

        @Override
        public void initView(View rootView) {
            nameView = findViewById(R.id.name);
            editView = findViewById(R.id.edit);
            editView.getPaint().setUnderlineText(true);
        }

        @Override
        public void setData(CartData data) {
            super.setData(data);
        }

        /**
         * A fill date of 0 or less leaves the date empty, so the text ends with "Will be filled
         * on" followed by a bold "*" alone.
         */
        public void setNameAndDate(String name, long fillDate) {
            String dateStr = "";
            if (fillDate > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                dateStr = dateFormat.format(new Date(fillDate));
            }

            TrusperUtils.setTextViewHtml(nameView, String.format("<b>%s</b><br/>Will be filled on <b>%s*</b>", name, dateStr));
        }
    }

    /**
     * Cart-wide fee summary for a CartObject: visit price, optional consultation fee, discount,
     * reward credit and total, plus the two reward popups.
     */
    public static class RxServiceCartViewHolder extends BasicViewHolder<CartObject> {
        public CustomLabelTextView rxVisitLabel;
        @Deprecated
        public CustomLabelTextView rxConsultationLabel;
        public CustomLabelTextView rxDiscountLabel;
        public CustomLabelTextView rxRewardLabel;
        public CustomLabelTextView rxTotalLabel;

        public RewardsAppliedPopup rewardsAppliedPopup;
        public RewardsBreakdownPopup rewardsBreakdownPopup;
        /**
         * Set by setHasConsultationFee, or raised by setData when the first SKU has an extra
         * consultation fee; setData never sets it back to false.
         */
        public boolean hasConsultationFee;

        public RxServiceCartViewHolder(View itemView) {
            super(itemView);
        }

        public RxServiceCartViewHolder(Context context) {
            super(context, R.layout.layout_rx_service_cart);
        }

        @Override
        public void initView(View rootView) {
            rxVisitLabel = findViewById(R.id.rx_visit);
            rxConsultationLabel = findViewById(R.id.rx_consultation);
            rxDiscountLabel = findViewById(R.id.rx_discount);
            rxRewardLabel = findViewById(R.id.rx_reward);
            rxTotalLabel = findViewById(R.id.rx_total);
            rxTotalLabel.getLabelView().setTextSize(20);

            // Both popups are built once per holder and reused, and setData refreshes their
            // content.
            rewardsAppliedPopup = new RewardsAppliedPopup(getContext());
            rewardsAppliedPopup.setAboveMode(false);
            rewardsAppliedPopup.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
            rewardsBreakdownPopup = new RewardsBreakdownPopup(getContext());

            // The applied popup is closed before the breakdown opens. The breakdown opens only
            // after setData has given it a CartObject.
            rewardsAppliedPopup.viewBreakdownView.setOnClickListener(v -> {
                if (rewardsAppliedPopup != null && rewardsAppliedPopup.isShowing()) {
                    rewardsAppliedPopup.dismiss();
                }
                if (rewardsBreakdownPopup != null && rewardsBreakdownPopup.cartObject != null) {
                    rewardsBreakdownPopup.show(rxRewardLabel);
                }
            });

            rxConsultationLabel.setLabelRightDrawable(R.drawable.question_info_small);
            rxConsultationLabel.getLabelView().setOnClickListener(v -> {
                SimplePopupWindow simplePopupWindow = new SimplePopupWindow(getContext());
                simplePopupWindow.setAboveMode(false);
                simplePopupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 20));
                simplePopupWindow.setPopupWidth(rxConsultationLabel.getWidth());
                simplePopupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                simplePopupWindow.setContentText("This allows you to ask your doctor medical related questions for a 60-Day period.");
                // The popup is anchored to the label's delimiter view with an x offset of -20 and
                // is sized to the label's width.
                simplePopupWindow.showPopupAtLocation(rxConsultationLabel.delimiter, -20, 0);
            });

            rxRewardLabel.setLabelRightDrawable(R.drawable.question_info_small);
            rxRewardLabel.getLabelView().setOnClickListener(v -> {
                if (rewardsAppliedPopup != null) {
                    rewardsAppliedPopup.setPopupWidth(rxRewardLabel.getWidth());
                    rewardsAppliedPopup.showPopupAtLocation(rxRewardLabel.delimiter, -20, 0);
                }
            });

        }

        public void setHasConsultationFee(boolean hasConsultationFee) {
            this.hasConsultationFee = hasConsultationFee;
        }

        @Override
        public void setData(CartObject data) {
            super.setData(data);
            if (null == data) {
                return;
            }

            final String promoCode = data.getPromoCode();
            final double discountFee = data.getDiscountFee();
            final boolean isPromoApplyValid = data.isPromoApplyValid();
            // Unlike the refill card, the discount appears only when the cart also reports the
            // promo as valid. Here the code is a plain string, not a PromoCode object.
            if (discountFee > 0 && isPromoApplyValid) {
                rxDiscountLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(discountFee)));
                if (promoCode != null) {
                    String desc = "Promo Code" +
                            String.format("(%s)", promoCode);

                    rxDiscountLabel.setLabel(desc);
                } else {
                    rxDiscountLabel.setLabel("Promo Code");
                }
                rxDiscountLabel.setVisibility(View.VISIBLE);
            } else {
                rxDiscountLabel.setVisibility(View.GONE);
            }

            final double rewardsAmount = data.getAppliedTrusperGiftCardFee();
            if (rewardsAmount > 0) {
                rxRewardLabel.setValue(String.format("-$%s", TrusperUtils.formatPrice3(rewardsAmount)));
                rxRewardLabel.setVisibility(View.VISIBLE);
            } else {
                rxRewardLabel.setVisibility(View.GONE);
            }

            double totalPrice = data.getTotalPrice();
            rxTotalLabel.setValue("$" + TrusperUtils.formatPrice3(totalPrice));

            double orderPrice = data.getOrderPrice();
            // The default consultation fee comes from app config. An extra fee above 0 on the
            // first SKU of the first cart replaces it.
            double consultationFee = AppConfigHelper.getDoctorConsultationFee();
            List<CartData> cartData = data.getList();
            if (null != cartData && !cartData.isEmpty()) {
                ArrayList<CartItem> cartItems = cartData.get(0).getCartItems();
                if (null != cartItems && !cartItems.isEmpty()) {
                    Sku sku = cartItems.get(0).getSku();
                    if (null != sku) {
                        double extraConsultationFee = sku.getExtraConsultationFee();
                        if (extraConsultationFee > 0) {
                            hasConsultationFee = true;
                            consultationFee = extraConsultationFee;
                        }
                    }
                }
            }

            // The consultation fee is taken out of the order price so the visit and consultation
            // lines add up to it: an order price of 100 and a fee of 30 give a visit line of 70.
            if (hasConsultationFee) {
                rxConsultationLabel.setValue("$" + TrusperUtils.formatPrice3(consultationFee));
                rxConsultationLabel.setVisibility(View.VISIBLE);

                orderPrice -= consultationFee;
            } else {
                rxConsultationLabel.setVisibility(View.GONE);
            }

            rxVisitLabel.setValue("$" + TrusperUtils.formatPrice3(orderPrice));

            if (rewardsAppliedPopup != null) {
                rewardsAppliedPopup.setPostReward(data.getPostTrusperGiftCardBalance());
            }
            if (rewardsBreakdownPopup != null) {
                rewardsBreakdownPopup.setData(data);
            }

            // Shows the summary once it has data; with null data the method returns before this
            // line.
            setVisibility(View.VISIBLE);
        }

    }

    /**
     * Popup that wraps one details-mode holder. vh is assigned in initWidget, and setData passes
     * the cart straight to it.
     */
    public static class RxServiceRefillCartPopup extends BasicPopup {
        public RxServiceRefillCartViewHolder vh;

        public RxServiceRefillCartPopup(Context context) {
            this(context, true);
        }

        public RxServiceRefillCartPopup(Context context, boolean cancelable) {
            super(context, cancelable);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            vh = new RxServiceRefillCartViewHolder(context);
            vh.setDetailsMode();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = TrusperUtils.dip2px(context, 20);
            // 20dp margin on the left, right and bottom, but not on top.
            params.bottomMargin = params.rightMargin = params.leftMargin = margin;
            contentLayout.addView(vh.itemView, params);
        }

        public void setData(CartData data) {
            vh.setData(data);
        }
    }

    /**
     * Popup that lists every shipment of a CartObject as a details-mode holder, with the
     * stay-and-save reward below them.
     */
    public static class RxServiceRefillCartV2Popup extends BasicPopup {
        public LinearLayout itemsLayout;
        public ViewHolderContainerWrapper<RxServiceRefillCartViewHolder> vhs;
        public RewardStaySaveInOrderViewHolder rewardVH;

        /**
         * Kept so setData can reapply visits to the holders it creates, which lets setVisits be
         * called before or after setData.
         */
        protected List<TeaDocVisitData> visits;

        public RxServiceRefillCartV2Popup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.popupwindow_renew_v2_refill_cart_layout);
            itemsLayout = findViewById(R.id.items);
            vhs = new ViewHolderContainerWrapper<>(itemsLayout);
            rewardVH = new RewardStaySaveInOrderViewHolder(findViewById(R.id.reward_stay_save));
        }

        public void setData(CartObject data) {
            if (null == data) {
                return;
            }

            // Old holders are cleared so repeated calls do not stack shipments.
            vhs.clear();
            List<CartData> list = data.getList();
            if (null != list && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    CartData item = list.get(i);
                    RxServiceRefillCartViewHolder vh = new RxServiceRefillCartViewHolder(context);
                    // Details mode is set before the data so the items label is built without the
                    // popup link.
                    vh.setDetailsMode();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int margin = TrusperUtils.dip2px(context, 20);
                    params.bottomMargin = params.rightMargin = params.leftMargin = margin;
                    vh.setData(item, i);
                    vh.itemView.setLayoutParams(params);
                    vhs.add(vh);
                }
            }
            rewardVH.setWillRewardFee(data.getRxStaySaveDiscount());
            // Reapplies the stored visits to the new holders; does nothing if none were set.
            setVisits(visits);
        }

        public void setVisits(List<TeaDocVisitData> visits) {
            this.visits = visits;
            if (null == visits) {
                return;
            }

            if (vhs.size() > 0) {
                for (RxServiceRefillCartViewHolder vh : vhs) {
                    vh.setVisits(visits);
                }
            }
        }
    }

    /**
     * Small popup showing the gift card balance left after this order, with a breakdown link that
     * the cart summary holder wires to open RewardsBreakdownPopup.
     */
    public static class RewardsAppliedPopup extends SimplePopupWindow {
        protected TextView postRewardView;
        protected TextView viewBreakdownView;

        public RewardsAppliedPopup(Context context) {
            super(context);
        }

        @Override
        protected void initWidget() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_rewards_applied_in_renew_popup, null);
            containerLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            postRewardView = contentView.findViewById(R.id.post_reward);
            viewBreakdownView = contentView.findViewById(R.id.view_breakdown);
            viewBreakdownView.getPaint().setUnderlineText(true);
        }

        public void setPostReward(double money) {
            postRewardView.setText(TrusperUtils.formatPrice4(money));
        }
    }

    /**
     * Breakdown of gift card use: current balance, the amount applied to the visit, and the
     * balance afterwards.
     */
    public static class RewardsBreakdownPopup extends BasicPopup {
        public CustomLabelTextView currentView;
        public CustomLabelTextView visitFeeView;
        public CustomLabelTextView postView;
        public TextView tipView;

        /**
         * Set only by setData with a non-null model. The applied popup's link checks this before
         * showing the breakdown.
         */
        public CartObject cartObject;

        public RewardsBreakdownPopup(Context context) {
            super(context, true);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.layout_rewards_breakdown_popup_in_renew);
            currentView = (CustomLabelTextView) findViewById(R.id.current);
            visitFeeView = (CustomLabelTextView) findViewById(R.id.visit_fee);
            postView = (CustomLabelTextView) findViewById(R.id.post_reward);
            tipView = (TextView) findViewById(R.id.tip);
        }

        public void setData(CartObject model) {
            if (null == model) {
                return;
            }
            cartObject = model;

            double balance = model.getTrusperGiftCardBalance();
            currentView.setValue(TrusperUtils.formatPrice4(balance));

            double usedFee = model.getAppliedTrusperGiftCardFee();
            // Absolute value keeps exactly one minus sign: an applied fee of 12.5 or -12.5 both
            // give "-$" followed by the formatted 12.5.
            double usedFeeVisit = Math.abs(usedFee);

            visitFeeView.setValue("-$"+TrusperUtils.formatPrice3(usedFeeVisit));

            double postReward = model.getPostTrusperGiftCardBalance();
            postView.setValue(TrusperUtils.formatPrice4(postReward));

            // The tip shows only when the balance after the order is below 0.
            tipView.setVisibility(postReward < 0 ? View.VISIBLE : View.GONE);

        }
    }
}
