/*
 * Shows the result or details of one or more marketplace orders in a list with a summary header
 * above and a fee footer below. initData picks one of three paths from the launching intent: a
 * successful order, a failed order keyed by an error code, or just an order id that is fetched
 * from the server before initData runs again. The order items of all orders are merged into one
 * adapter. The state shared across calls is the orders list plus the clickable and hasFooter
 * flags: initData sets them, and setEvent and onClick read them.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.EGiftPackDetailActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.activity.share.GroupBuyShareActivity;
import com.syvemex.truspertips.adpater.marketplace.OrderItemAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.RewardStaySaveInOrderViewHolder;
import com.syvemex.truspertips.widget.custom.CustomLabelTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderDetailActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Cleared for some error codes; when false, setEvent wires up only the back button.
     */
    private boolean clickable = true;

    /**
     * Comes from the intent's order list extra, or holds the single order fetched by
     * getOrderDetail; order 0 supplies the date, status, address and tracking.
     */
    private List<OrderVO> orders;
    private TextView orderDate;
    private TextView orderNumber;
    private TextView orderNumberLabel;
    private TextView orderTotalHeader;
    private TextView totalTitle;
    private TextView subTotalLabel;
    /**
     * True only once addFooterView has attached the footer, which happens only on the success
     * path; it gates the whole footer fee block and the continue-shopping listener.
     */
    private boolean hasFooter;
    private View shippmentDetailLayout;
    private TextView orderStatus;
    private ListView listView;
    private TextView addressTitle;
    private TextView addressText;
    private TextView trackingBtn;
    private TextView carrierView;
    private TextView trackingView;
    private View trackingLayout;
    private TextView tryAgainWording;
    private View orderDetailLayout;
    private TextView failedText;
    private View failedDetailLayout;
    private TextView tryAgainButton;
    private TextView shipmentDetail;
    private TextView rewardFee;
    private TextView itemFee;
    private TextView shippingFee;
    private TextView taxFee;
    private TextView promoCode;
    private TextView totalFee;
    private View promoCodeLayout;
    private View rewardPointsView;
    private TextView doctorFeeLabel;
    private TextView doctorFeeView;
    private View doctorFeeLayout;
    private TextView doctorConsultFeeLabel;
    private TextView doctorConsultFeeView;
    private View doctorConsultFeeLayout;
    /**
     * Still looked up in initFooterView, but initData always hides it.
     */
    @Deprecated
    private View staySaveView;
    @Deprecated
    private TextView staySaveFee;
    /**
     * Inflated up front so its views can be filled in, but attached to the list only by
     * addFooterView.
     */
    private View footerView;
    private TextView continueShopping;
    private RewardStaySaveInOrderViewHolder rewardVH;
    private TextView seeReward;
    private TextView succeedView;
    private TextView sendEGiftButton;
    private View giftPackLayout;

    private View groupBuyLayout;
    private View groupBuyInviteButton;


    /**
     * Read in initView before initFooterView runs, because the footer uses it to decide whether to
     * show continue-shopping.
     */
    private boolean fromCheckout = false;
    private CustomLabelTextView subscribeFee;
    private View recipientEmailLayout;
    private TextView recipientEmailView;

    private TextView giftPackDescView;
    private TextView giftPackTextView;
    private TextView givePerView;
    private TextView getPerView;
    private TextView leafWordingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the content view exists by the time the
        // superclass finishes creating the activity.
        setContentView(R.layout.activity_order_detail);
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initView() {
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);

        right.setVisibility(View.GONE);

        // Must be read here, before initFooterView below, which checks it.
        fromCheckout = getIntent().getBooleanExtra("fromCheckout", false);

        listView = (ListView) findViewById(R.id.listView);
        listView.setSelector(getResources().getDrawable(R.drawable.selector_item_tip_bg));

        // Header and footer are prepared before any adapter is set; older platform versions reject
        // addHeaderView and addFooterView once a ListView already has an adapter.
        addHeaderView();
        initFooterView();
    }

    /**
     * Inflates the summary header, keeps references to its views for initData to fill, and adds it
     * as the list's header. The failed and success sections start in whatever state the layout
     * gives them and are shown later by initData.
     */
    private void addHeaderView() {
        View headerView = View.inflate(this, R.layout.header_order_detail, null);

        failedDetailLayout = headerView.findViewById(R.id.failed_detail_layout);
        orderDetailLayout = headerView.findViewById(R.id.order_detail_layout);

        shippmentDetailLayout = headerView.findViewById(R.id.shippment_detail_layout);

        failedText = (TextView) headerView.findViewById(R.id.detail_text);
        tryAgainWording = (TextView) headerView.findViewById(R.id.try_again_wording);
        tryAgainButton = (TextView) headerView.findViewById(R.id.try_again_button);

        orderDate = (TextView) headerView.findViewById(R.id.order_date);
        orderNumberLabel = (TextView) headerView.findViewById(R.id.order_number_label);
        orderNumber = (TextView) headerView.findViewById(R.id.order_number);
        orderTotalHeader = (TextView) headerView.findViewById(R.id.order_total);
        shipmentDetail = (TextView) headerView.findViewById(R.id.shippment_title);
        orderStatus = (TextView) headerView.findViewById(R.id.order_status);

        trackingLayout = headerView.findViewById(R.id.tracking_layout);
        carrierView = (TextView) headerView.findViewById(R.id.carrier);
        trackingView = (TextView) headerView.findViewById(R.id.tracking);
        trackingBtn = (TextView) headerView.findViewById(R.id.tracking_shipment);

        succeedView = (TextView) headerView.findViewById(R.id.succeed_view);

        rewardVH = new RewardStaySaveInOrderViewHolder(headerView.findViewById(R.id.reward_stay_save));
        seeReward = (TextView) headerView.findViewById(R.id.see_reward);
        // Underlines the see-reward link through its paint rather than with a span.
        seeReward.getPaint().setUnderlineText(true);

        giftPackLayout = headerView.findViewById(R.id.gift_pack_layout);
        giftPackTextView = (TextView) headerView.findViewById(R.id.gift_pack_text);
        giftPackDescView = (TextView) headerView.findViewById(R.id.gift_pack_desc);
        sendEGiftButton = (TextView) headerView.findViewById(R.id.send_egift);

        groupBuyLayout = headerView.findViewById(R.id.group_buy_layout);
        groupBuyInviteButton = headerView.findViewById(R.id.group_buy_invite);


        givePerView = (TextView)headerView.findViewById(R.id.give_per);
        getPerView = (TextView)headerView.findViewById(R.id.get_per);
        leafWordingView = (TextView)headerView.findViewById(R.id.leaf_wording);

        // Shows the two configured reward percentages, e.g. values 10 and 5 give "10%" and "5%".
        givePerView.setText("" + AppConfigHelper.getRewardSeedsPercentageForShopping() + "%");
        getPerView.setText("" + AppConfigHelper.getRewardSeedsPercentageForInviting() + "%");

        // Built from the same two percentages on two lines, e.g. 10 and 5 give "Friend gets 10%"
        // then "You get 5% bonus".
        leafWordingView.setText("Friend gets " + AppConfigHelper.getRewardSeedsPercentageForShopping() + "%" + "\n" + "You get " + AppConfigHelper.getRewardSeedsPercentageForInviting() + "% bonus");

        listView.addHeaderView(headerView);
    }

    /**
     * Looks up the fee, address and recipient views in the footer without attaching it, so the
     * failure paths never show this section.
     */
    private void initFooterView() {
        footerView = View.inflate(this, R.layout.footer_order_detail, null);

        addressTitle = (TextView) footerView.findViewById(R.id.address_group);
        addressText = (TextView) footerView.findViewById(R.id.address);
        totalTitle = (TextView) footerView.findViewById(R.id.order_total);
        itemFee = (TextView) footerView.findViewById(R.id.items_fee);
        subTotalLabel = (TextView) footerView.findViewById(R.id.subtotal_label);
        subscribeFee = (CustomLabelTextView) footerView.findViewById(R.id.subscribe);
        rewardPointsView = footerView.findViewById(R.id.reward_points_view);
        rewardFee = (TextView) footerView.findViewById(R.id.reward_fee);
        shippingFee = (TextView) footerView.findViewById(R.id.shipping_fee);
        taxFee = (TextView) footerView.findViewById(R.id.tax_fee);
        promoCode = (TextView) footerView.findViewById(R.id.promo_code);
        promoCodeLayout = footerView.findViewById(R.id.promo_code_layout);
        totalFee = (TextView) footerView.findViewById(R.id.total_fee);

        doctorFeeLayout = footerView.findViewById(R.id.doctor_fee_layout);
        doctorFeeLabel = (TextView) footerView.findViewById(R.id.doctor_fee_label);
        doctorFeeView = (TextView) footerView.findViewById(R.id.doctor_fee);

        doctorConsultFeeLayout = footerView.findViewById(R.id.doctor_consult_fee_layout);
        doctorConsultFeeLabel = (TextView) footerView.findViewById(R.id.doctor_consult_fee_label);
        doctorConsultFeeView = (TextView) footerView.findViewById(R.id.doctor_consult_fee);

        // Deprecated stay-and-save row, kept so initData can hide it.
        staySaveView = footerView.findViewById(R.id.stay_save_view);
        staySaveFee = (TextView) footerView.findViewById(R.id.stay_save_fee);

        continueShopping = (TextView) footerView.findViewById(R.id.continue_shopping);

        recipientEmailLayout = footerView.findViewById(R.id.recipient_layout);
        recipientEmailView = (TextView) footerView.findViewById(R.id.recipient_email);

        if (fromCheckout) {
            continueShopping.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Safe to call more than once in the sense that it only sets the flag after attaching; it is
     * called from the success branch of initData before the adapter is set.
     */
    private void addFooterView(){
        if(footerView != null) {
            listView.addFooterView(footerView);
            hasFooter = true;
        }
    }

    /**
     * Chooses a path from intent extras, fills the header and footer, and builds the merged item
     * list. Success: "succeed" is true. Failure: "errorCode" is not -1 and an order list is
     * present. Otherwise: the order id extra is fetched, and on success initData is called again
     * with "succeed" set. Some failure codes return early after showing only the items.
     */
    @Override
    protected void initData() {
        int errorCode = -1;
        // Success path: shows the checkout alert and banner when arriving from checkout, reveals
        // the order and shipment sections, and attaches the footer.
        if (getIntent().getBooleanExtra("succeed", false)) {
            orders = (List<OrderVO>) getIntent().getSerializableExtra(Constants.INTENT_ORDER_VO_LIST);
            title.setText(getResources().getString(R.string.order_detail));
            if (fromCheckout) {
                String email = getIntent().getStringExtra(Constants.INTENT_EMAIL);
                // With a recipient email the alert text includes it through the tip2 format
                // string; with none, the plain tip is shown.
                if(!TextUtils.isEmpty(email)){
                    TrusperUtils.showAlertDialog(getString(R.string.submit_order_succeed_tip2, email), getActivity());
                }else{
                    TrusperUtils.showAlertDialog(getString(R.string.submit_order_succeed_tip), getActivity());
                }

                succeedView.setVisibility(View.VISIBLE);

            }


            orderDetailLayout.setVisibility(View.VISIBLE);
            shippmentDetailLayout.setVisibility(View.VISIBLE);
            // Attached here, before setAdapter further down, so the fee footer is part of the
            // list.
            addFooterView();

            //Group Buy Info
            GroupBuy groupBuy = (GroupBuy) getIntent().getSerializableExtra(Constants.INTENT_GROUP_BUY);
            // The group-buy section appears only when a GroupBuy was passed; its invite button
            // forwards that same object to the share screen.
            if (groupBuy != null) {
                groupBuyLayout.setVisibility(View.VISIBLE);
                groupBuyInviteButton.setOnClickListener(v -> {
                    if(groupBuy != null) {
                        Intent intent = new Intent(getContext(), GroupBuyShareActivity.class);
                        intent.putExtra(Constants.INTENT_GROUP_BUY, groupBuy);
                        startActivity(intent);
                    }
                });
            } else {
                groupBuyLayout.setVisibility(View.GONE);
            }
        } else if ((errorCode = getIntent().getIntExtra("errorCode", -1)) != -1) {
            orders = (List<OrderVO>) getIntent().getSerializableExtra(Constants.INTENT_ORDER_VO_LIST);
            if (orders != null && orders.size() > 0)
                switch (errorCode) {
                    case 12000:
                        failedDetailLayout.setVisibility(View.VISIBLE);
                        // With several orders, a summary title is used and a count of failures is
                        // shown instead of the per-order reasons.
                        if (orders.size() > 1) {
                            title.setText(getResources().getString(R.string.order_summary));
                            // Counts orders whose own code is strictly above 12000, e.g. codes
                            // 12000, 12004 and 12009 give a count of 2.
                            int failedCount = 0;
                            for (OrderVO orderVO : orders) {
                                if (orderVO.getErrorCode() > 12000) {
                                    failedCount++;
                                }
                            }

                            // The format string is found by resource name at run time and filled
                            // with the failed count, then parsed as HTML.
                            Spanned spanned = Html.fromHtml(String.format(getString(getResources().getIdentifier("more_payment_failed_12000", "string", getPackageName())), "" + failedCount));

                            SpannableString s = new SpannableString(spanned);

                            MyClickSpan span = new MyClickSpan() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(IntentManager.Page.getOrdersPage(getActivity(), 0, null));
                                }
                            };

                            String orderHighlight = s.toString();
                            String highlight = getString(R.string.my_orders_highlight);
                            // The "my orders" phrase becomes a tappable span that opens the orders
                            // page; if the phrase isn't in the text, the text stays plain.
                            int start = orderHighlight.indexOf(highlight);
                            if (start >= 0) {
                                s.setSpan(span, start, start + highlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            failedText.setText(s);
                            // LinkMovementMethod is what passes taps on the text view to its
                            // ClickableSpans.
                            failedText.setMovementMethod(LinkMovementMethod.getInstance());

                        } else {
                            title.setText(getResources().getString(R.string.order_detail));
                            // A single order is explained by its own code. Codes not listed below
                            // leave failedText as the layout set it.
                            switch (orders.get(0).getErrorCode()) {
                                case 12004:
                                case 12006:
                                case 12007:
                                case 12008:
                                case 12012:
                                case 12013:
                                case 12014:
                                case 12015:
                                case 12016:
                                case 12017:
                                case 12018:
                                case 12020:
                                    // For these codes the reason comes from a string resource
                                    // named underscore plus the code, e.g. 12004 reads "_12004". A
                                    // resource with that name must exist, since getIdentifier
                                    // returns 0 and getString(0) throws when it doesn't.
                                    failedText.setText("Oops...Something went wrong:");
                                    tryAgainWording.setText(getString(getResources().getIdentifier("_" + orders.get(0).getErrorCode(), "string", getPackageName())));
                                    tryAgainWording.setVisibility(View.VISIBLE);
                                    // The try-again button is hidden for buy-now orders.
                                    if(!getIntent().getBooleanExtra("buyNow", false)){
                                        tryAgainButton.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // These reasons contain the support email, which setEmailSpan
                                // makes tappable.
                                case 12005:
                                case 12009:
                                case 12019:
                                case 12021:
                                    setEmailSpan(orders.get(0).getErrorCode(), failedText);
                                    break;
                                // Shows the "_12011" text directly in the failed-detail line, with
                                // no try-again wording.
                                case 12011:
                                    failedText.setText(getString(getResources().getIdentifier("_" + orders.get(0).getErrorCode(), "string", getPackageName())));
                                    break;
                            }
                        }


                        break;
                    // 12002 and 12003 fall through into the 12010 and 12023 handling, so all four
                    // behave the same: events limited to back, an email-linked reason, and a bare
                    // item list.
                    case 12002:
                    case 12003:
                        clickable = false;
                    case 12010:
                    case 12023:
                        clickable = false;
                        failedDetailLayout.setVisibility(View.VISIBLE);
                        setEmailSpan(errorCode, failedText);
                        // Uses every item from getOrderItems, not just the valid ones, and tags
                        // each with its order's shop name before merging.
                        List<OrderItem> orderItems = new ArrayList<>();
                        for(OrderVO orderVO : orders){
                            for(OrderItem item: orderVO.getOrderItems()){
                                item.shop_name = orderVO.getShopName();
                            }
                            orderItems.addAll(orderVO.getOrderItems());
                        }
                        OrderItemAdapter adapter = new OrderItemAdapter(this, orderItems);
                        listView.setAdapter(adapter);
                        // Returns before the summary code below, so order number, totals and
                        // status stay as the layout set them.
                        return;
                    case 12099:
                        title.setText(getResources().getString(R.string.order_detail));
                        failedDetailLayout.setVisibility(View.VISIBLE);
                        failedText.setText(getString(getResources().getIdentifier("more_payment_failed_12099", "string", getPackageName())));
                        break;
                }
        }

        // Default labels, overwritten below for multiple orders or a non-zero item count.
        orderNumberLabel.setText("Order #:");

        subTotalLabel.setText("Subtotal:");

        // refresh order info
        double goodsFee = 0, orderTotal = 0, taxTotal = 0, shippingTotal = 0, discountTotal = 0, rewardSeeds = 0,
            pendingRewardSeeds = 0, earnedRewardSeeds = 0, staySave = 0, doctorConsultFee = 0, doctorFee = 0;
        // Running totals summed over all orders; the flags and strings below are gathered from
        // their valid items.
        int itemCount = 0;
        boolean isVirtualOrder = false;
        String email = "";
        boolean hasRx = false;
        String type = "";

        Product egiftProduct = null;

        if (orders != null && orders.size() > 0) {
            for (OrderVO item : orders) {
                // A null entry ends initData right away, leaving only the two default labels set
                // and no list or fetch.
                if (item == null) {
                    return;
                }
                goodsFee += item.getGoodsFee();
                orderTotal += item.getTotalFee();
                taxTotal += item.getTaxFee();
                // Shipping is logistics plus handling, e.g. 5.00 and 2.00 add 7.00.
                shippingTotal += item.getLogisticsFee() + item.getHandlingFee();
                discountTotal += item.getDiscountFee();
                rewardSeeds += item.getAppliedTrusperPointFee();
                pendingRewardSeeds += item.getPendingRewardSeed();
                earnedRewardSeeds += item.getEarnedRewardSeed();
                staySave += item.getRxStaySaveDiscount();
                // Negative fees count as absent and are skipped.
                if(item.getDoctorConsultFee() >= 0) {
                    doctorConsultFee += item.getDoctorConsultFee();
                }
                // The discounted visit fee wins when it is non-negative; otherwise the base fee is
                // used if non-negative. E.g. discounted -1 and base 30 add 30.
                if(item.getDiscountedDoctorVisitFee() >= 0){
                    doctorFee += item.getDiscountedDoctorVisitFee();
                }else if(item.getDoctorVisitFee() >= 0){
                    doctorFee += item.getDoctorVisitFee();
                }

                List<OrderItem> orderItems = item.getValidOrderItems();
                if (orderItems != null && orderItems.size() > 0) {
                    for(OrderItem orderItem : orderItems){
                        itemCount += orderItem.getAmount();
                        // Once any valid item is virtual, the flag stays true.
                        if(!isVirtualOrder){
                            isVirtualOrder = Product.ProductType.isVirtualProduct(orderItem.getProductType());
                        }
                        // Keeps the first non-empty recipient email found.
                        if(TextUtils.isEmpty(email)){
                            email = orderItem.getRecipientEmail();
                        }
                        // The Rx type is overwritten for each prescription item, so the last one
                        // wins.
                        if(Product.ProductType.PRESCRIPTION.equals(orderItem.getProductType())){
                            type = MuselyHelper.getRxTypeByProduct(orderItem.getProductId(), orderItem.getSkuId());
                            hasRx = true;
                        }
                    }

                }

                Product giftPackProduct = item.getGiftPackProduct();
                // Keeps the gift-pack product with the lowest discounted price across orders, e.g.
                // 9.99 then 4.99 keeps 4.99; on a tie the earlier one stays.
                if(giftPackProduct != null && (egiftProduct == null || giftPackProduct.getDiscountedPrice() < egiftProduct.getDiscountedPrice())){
                    egiftProduct = giftPackProduct;
                }


            }


            if (orders.size() > 1) {
                orderNumberLabel.setText("Multi-orders:");
            }

            if (itemCount > 0) {
                // E.g. 3 items give "Subtotal(3 items):" and 1 item gives "Subtotal(1 item):".
                subTotalLabel.setText(String.format("Subtotal(%d %s):", itemCount, itemCount > 1 ? "items" : "item"));
            }

        }

        // Passes the Rx type and the summed stay-and-save discount to the reward holder in the
        // header.
        if(rewardVH != null){
            rewardVH.setRxType(type);
            rewardVH.setRewardFee(staySave);
        }

        if(egiftProduct != null){
            double price = egiftProduct.getDiscountedPrice();

            String off = "";
            // "off" stays empty when the product has no effective discount.
            if (egiftProduct.getEffectiveDiscount() != null) {
                off = egiftProduct.getEffectiveDiscount().getDiscountOffStr();
            }

            giftPackTextView.setText(Html.fromHtml(getString(R.string.egift_pack_text_in_order, "$" + TrusperUtils.formatPrice3(price), off)));

            giftPackDescView.setText(getString(R.string.egift_pack_desc_in_order, off));

            giftPackLayout.setVisibility(View.VISIBLE);

        }else{
            giftPackLayout.setVisibility(View.GONE);
        }

        if (orders != null && orders.size() > 0) {
            OrderVO order = orders.get(0);
            // createdAt is read as epoch milliseconds and formatted in the device's default time
            // zone; a value of 0 or less leaves the date unset.
            if (order.getCreatedAt() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                orderDate.setText(sdf.format(new Date(order.getCreatedAt())));
            }


            String orderNo = "";
            // Joins order numbers with newlines and no trailing one, e.g. A and B give "A\nB".
            for (int i = 0; i < orders.size(); i++){
                if (i != orders.size() - 1) {
                    orderNo += orders.get(i).getOrderNo() + "\n";
                } else {
                    orderNo += orders.get(i).getOrderNo();
                }
            }
            orderNumber.setText(orderNo);


            // Valid items of the first order only.
            List<OrderItem> orderItems = order.getValidOrderItems();
            orderTotalHeader.setText("$" + TrusperUtils.formatPrice(orderTotal));
            // The fee block runs only when the footer was attached, i.e. on the success path.
            if (hasFooter) {
                // The recipient row needs both a non-empty email and at least one virtual item.
                if(!TextUtils.isEmpty(email) && isVirtualOrder){
                    recipientEmailView.setText(email);
                    recipientEmailLayout.setVisibility(View.VISIBLE);
                    // The thank-you banner is rewritten only if it was already shown for a
                    // checkout arrival.
                    if(succeedView.getVisibility() == View.VISIBLE){
                        succeedView.setTypeface(TypefaceFactory.get(getContext(), null, TypefaceFactory.Thickness.REGULAR, null));
                        succeedView.setText(Html.fromHtml(String.format("Thank you! Your gift will be sent to <b>%s</b>", email)));
                    }
                } else{
                    recipientEmailLayout.setVisibility(View.GONE);
                }

                Address address = order.getOrderAddress();
                if (address != null) {
                    addressTitle.setText(getResources().getString(R.string.shipment_address));
                    // Bold full name, then street with street2 appended after a space when
                    // present, then city, state and zip.
                    addressText.setText(Html.fromHtml(String.format("<b>%s</b><br>%s<br>%s, %s %s",
                        address.getFullName(),
                        address.getStreet() + (!TextUtils.isEmpty(address.getStreet2()) ? (" " + address.getStreet2()) : ""),
                        address.getCity(),
                        address.getState(),
                        address.getZipcode())));
                    addressTitle.setVisibility(View.VISIBLE);
                    addressText.setVisibility(View.VISIBLE);
                } else {
                    addressTitle.setVisibility(View.GONE);
                    addressText.setVisibility(View.GONE);
                }
                totalTitle.setText(getResources().getString(R.string.order_total));

                itemFee.setText("$" + TrusperUtils.formatPrice(goodsFee));

                // Applied reward points appear as a deduction and are hidden when zero.
                if (rewardSeeds > 0) {
                    rewardFee.setText("- $" + TrusperUtils.formatPrice(rewardSeeds));
                    rewardPointsView.setVisibility(View.VISIBLE);

                } else {
                    rewardPointsView.setVisibility(View.GONE);
                }
                // A summed shipping of 0 or less is shown as "Free".
                if (shippingTotal > 0) {
                    shippingFee.setText("$" + TrusperUtils.formatPrice(shippingTotal));
                } else {
                    shippingFee.setText("Free");
                }
                taxFee.setText("$" + TrusperUtils.formatPrice(taxTotal));

                if (discountTotal > 0) {
                    promoCodeLayout.setVisibility(View.VISIBLE);
                    promoCode.setText("- $" + TrusperUtils.formatPrice(discountTotal));
                } else {
                    promoCodeLayout.setVisibility(View.GONE);
                }

                totalFee.setText("$" + TrusperUtils.formatPrice(orderTotal));

                // doctorFee starts at 0 and only non-negative amounts are added, so this row shows
                // for any order with a prescription item, even at $0.00.
                if(hasRx && doctorFee >= 0){
                    doctorFeeView.setText("$" + TrusperUtils.formatPrice(doctorFee));
                    doctorFeeLayout.setVisibility(View.VISIBLE);
                }else{
                    doctorFeeLayout.setVisibility(View.GONE);
                }

                // Unlike the visit fee, the consult fee row needs a positive total.
                if(hasRx && doctorConsultFee > 0){
                    doctorConsultFeeView.setText("$" + TrusperUtils.formatPrice(doctorConsultFee));
                    doctorConsultFeeLayout.setVisibility(View.VISIBLE);
                }else{
                    doctorConsultFeeLayout.setVisibility(View.GONE);
                }

                //Stay and save is not shown
                staySaveView.setVisibility(View.GONE);

            }

            // Merges the valid items of every order, stamping each with its order's shop name,
            // into the single list adapter.
            List<OrderItem> allItems = new ArrayList<OrderItem>();
            for(OrderVO orderVO: orders){
                for(OrderItem orderItem: orderVO.getValidOrderItems()){
                    orderItem.shop_name = orderVO.getShopName();
                }
                allItems.addAll(orderVO.getValidOrderItems());
            }
            OrderItemAdapter adapter = new OrderItemAdapter(this, allItems);
            listView.setAdapter(adapter);

            String orderPayStatus = order.getStatusStr();
            orderStatus.setText(orderPayStatus);
            orderStatus.setTextColor(getResources().getColor(R.color.black));
            // Status text is reset to black, then turned red when the first order's status is
            // "PAYMENT_FAILED".
            if ("PAYMENT_FAILED".equals(order.getStatus())) {
                orderStatus.setTextColor(getResources().getColor(R.color.red));
            } else {
                if (orderItems.size() > 0) {
                    OrderItem orderItem = orderItems.get(0);
                }
            }


            // Tracking appears only with a logistics number; the carrier line is replaced only
            // when a company is also given.
            if (!TextUtils.isEmpty(order.getLogisticsOrderNo())) {
                trackingLayout.setVisibility(View.VISIBLE);
                trackingView.setText(Html.fromHtml(getString(R.string.tracking_number_text, order.getLogisticsOrderNo())));
                if (!TextUtils.isEmpty(order.getLogisticsCompany())) {
                    carrierView.setText("Carrier: " + order.getLogisticsCompany());
                }
            }

        } else {
            // No usable orders were found in the intent, so the order id extra is fetched instead.
            String orderId = getIntent().getStringExtra(Constants.INTENT_ORDER_ID);
            getOrderDetail(orderId);
        }
    }

    /**
     * Does nothing for an empty id. Otherwise it shows a progress indicator, requests the order,
     * and on an OrderVO result stores it as a one-item list, writes that list and succeed=true
     * into the intent, and calls initData again, which then takes the success path.
     */
    private void getOrderDetail(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            TrusperUtils.showEmptyProgress(getActivity());
            OrderService.getInstance().orderDetail("id=" + orderId, new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    if (obj instanceof OrderVO) {
                        OrderDetailActivity.this.orders = new ArrayList<OrderVO>();
                        OrderDetailActivity.this.orders.add((OrderVO) obj);
                        // The intent is updated as well as the field, because initData reads
                        // orders from the intent and would otherwise fetch again.
                        getIntent().putExtra(Constants.INTENT_ORDER_VO_LIST, (ArrayList<OrderVO>) OrderDetailActivity.this.orders);
                        getIntent().putExtra("succeed", true);
                        initData();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    // The progress indicator is dismissed here rather than in onSucceed.
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    /**
     * Sets the text of the "_<code>" string resource on the text view, with the support email
     * inside it made into a tappable span that opens support contact. If the email phrase isn't in
     * the text, no span is added.
     */
    private void setEmailSpan(int errorCode, TextView textView){
        String text = getString(getResources().getIdentifier("_" + errorCode, "string", getPackageName()));
        SpannableString s = new SpannableString(text);

        MyClickSpan span = new MyClickSpan() {
            @Override
            public void onClick(View widget) {

                // Any exception from the contact helper is swallowed, so a tap never crashes the
                // screen.
                try {
                    TrusperUtils.contactMusely(getContext());
                } catch (Exception e) {
                }
            }
        };

        String textStr = s.toString();
        String highlight = getString(R.string.support_email);
        int start = textStr.indexOf(highlight);
        if (start >= 0) {
            s.setSpan(span, start, start + highlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(s);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Back is always wired. Everything else depends on clickable and hasFooter, which only
     * initData sets, so this reads them correctly only after initData has run.
     */
    @Override
    protected void setEvent() {
        back.setOnClickListener(this);

        if(!clickable){
            return;
        }

        trackingBtn.setOnClickListener(this);
        trackingLayout.setOnClickListener(this);
        trackingView.setOnClickListener(this);
        carrierView.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        seeReward.setOnClickListener(this);
        sendEGiftButton.setOnClickListener(this);

        // Continue-shopping gets a listener only when the footer is attached.
        if(hasFooter) {
            continueShopping.setOnClickListener(this);
        }
    }

    /**
     * Each case either acts at once or prepares an intent; one shared startActivity at the end
     * launches it, and a null intent means nothing opens.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.cancel_btn:
                // Passes the first order to ReturnItemsActivity with the cancel flag set.
                if (orders != null && orders.size() > 0) {
                    intent = new Intent(this, ReturnItemsActivity.class);
                    intent.putExtra(Constants.INTENT_ORDER_VO, orders.get(0));
                    intent.putExtra(Constants.INTENT_CANCEL, true);
                }
                break;
            case R.id.tracking_layout:
            case R.id.tracking:
            case R.id.carrier:
                // Opens the in-app browser titled "Tracking Information" only when the first order
                // has a non-empty tracking link.
                if (orders != null && orders.size() > 0 && orders.get(0) != null) {
                    if (!TextUtils.isEmpty(orders.get(0).getTrackingLink())) {
                        intent = new Intent(this, SettingWebBrowoseActivity.class);
                        intent.putExtra("title", "Tracking Information");
                        intent.putExtra("url", orders.get(0).getTrackingLink());
                    }
                }
                break;
            case R.id.try_again_button:
                // Re-adds the first item of the first order; getOrderItems must be non-empty or
                // get(0) throws.
                if (orders != null && orders.size() > 0 && orders.get(0) != null) {
                    buyAgain(orders.get(0).getOrderItems().get(0));
                }
                break;
            case R.id.see_reward:
                IntentManager.CommonFragment.viewMuseMembership(getContext(), 0, null);
                break;
            case R.id.send_egift:
                // Opens the e-gift pack screen with no extras.
                intent = new Intent(getActivity(), EGiftPackDetailActivity.class);
                break;
            // Opens the shop page and closes this screen.
            case R.id.continue_shopping:
                IntentManager.MainPage.shop(getContext());
                finish();
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * ClickableSpan for the in-text links. updateDrawState sets only the color and doesn't call
     * super, so the links are drawn in the brand green with no underline.
     */
    @SuppressWarnings("deprecation")
    abstract class MyClickSpan extends ClickableSpan {

        public MyClickSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.musely_green));
        }

    }

    /**
     * Adds the item's SKU again with its original amount and promoter id. On success it opens the
     * cart; on failure it shows the server's error and extra info in an alert. onFinish dismisses
     * the progress and closes this screen. A null item does nothing.
     */
    private void buyAgain(OrderItem orderItem) {
        if (orderItem != null) {
            TrusperUtils.showEmptyProgress(getContext());
            CartService.getInstance().addToCart(orderItem.getSkuId(), orderItem.getAmount(), orderItem.getPromoterExtId(), null, new BasicHttpResponseHandler(new Handler()) {

                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    IntentManager.Page.openShoppingCart(getActivity(), null, 0, getActivity(), "Item Status");
                }

                @Override
                public void onFailed(HttpResponseResult result) {
                    MarketPlaceHttpResponseResult marketPlaceHttpResponseResult = new MarketPlaceHttpResponseResult(result);
                    TrusperUtils.showAlertDialog(marketPlaceHttpResponseResult.getError() + " " + marketPlaceHttpResponseResult.getMoreInfo(), getContext());
                }

                @Override
                public void onFinish(HttpResponseResult result, Object obj) {
                    TrusperUtils.dismissProgress();
                    finish();
                }
            });
        }
    }


    /**
     * Lets code inside anonymous handlers reach this activity, where a bare this would mean the
     * handler itself.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext(){
        return this;
    }

}
