/*
 * Builds the price breakdown for a cart or order from a CartObject: subtotal, subscription
 * savings, shipping plus handling, promo, tax, gift card, referral cashback and total. initView
 * finds the label rows, gives the secondary rows a regular typeface and 14sp text, and builds a
 * popup whose text view is filled by setHandlingFeePopupContent. bindData shows or hides each row
 * by its amount, then removes the bottom line of the last visible row. clearData resets the
 * subtotal, tax and total rows to placeholders and hides promo.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderSummaryView extends BasicDataView<CartObject> {


    /**
     * Public rows let hosts restyle or read them directly.
     */
    public CustomLabelTextView total;
    public CustomLabelTextView subTotal;
    public CustomLabelTextView subscribe;
    /**
     * Still found and styled in initView, but bindData always hides it.
     */
    @Deprecated
    public CustomLabelTextView staySaveLabel;
    public CustomLabelTextView promo;
    public CustomLabelTextView tax;
    public CustomLabelTextView gift;
    public CustomLabelTextView cashBack;
    public CustomLabelTextView referralBack;
    private TextView shippingValue;
    private TextView freeShippingHints;
    private View orderQualifiesBackAsk;
    private View orderQualifiesBackLayout;
    private TextView orderQualifiesBackText;
    private TextView orderQualifiesBackFree;

    private PopupHints handlingTipPopup;
    private View handlingTipView;
    private TextView tipTextView;

    /**
     * The default of 25 is replaced in initView by the configured free-shipping threshold, which
     * only feeds the free-shipping hint text.
     */
    private int minSpend = 25;

    public OrderSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_order_summary_view);
    }

    public OrderSummaryView(Context context) {
        this(context, null);
    }

    @Override
    protected void initView() {
        shippingValue = (TextView) findViewById(R.id.shipping_value);
        freeShippingHints = (TextView) findViewById(R.id.free_shipping_hints);
        handlingTipView = findViewById(R.id.handling_tips);

        minSpend = AppConfigHelper.getMinSpendForFreeShipping();
        subTotal = (CustomLabelTextView) findViewById(R.id.subtotal);
        subscribe = (CustomLabelTextView) findViewById(R.id.subscribe);
        promo = (CustomLabelTextView) findViewById(R.id.promo);
        staySaveLabel = (CustomLabelTextView) findViewById(R.id.stay_save);
        tax = (CustomLabelTextView) findViewById(R.id.tax);
        gift = (CustomLabelTextView) findViewById(R.id.gift);
        total = (CustomLabelTextView) findViewById(R.id.total);
        cashBack = (CustomLabelTextView) findViewById(R.id.cash_back);
        referralBack = (CustomLabelTextView) findViewById(R.id.referral_back);

        Typeface tf = TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR);
        subscribe.getLabelView().setTypeface(tf);
        subscribe.getValueView().setTypeface(tf);

        promo.getLabelView().setTypeface(tf);
        promo.getValueView().setTypeface(tf);

        staySaveLabel.getLabelView().setTypeface(tf);
        staySaveLabel.getValueView().setTypeface(tf);

        tax.getLabelView().setTypeface(tf);
        tax.getValueView().setTypeface(tf);

        gift.getLabelView().setTypeface(tf);
        gift.getValueView().setTypeface(tf);

        cashBack.getLabelView().setTypeface(tf);
        cashBack.getValueView().setTypeface(tf);

        referralBack.getLabelView().setTypeface(tf);
        referralBack.getValueView().setTypeface(tf);

        orderQualifiesBackAsk = findViewById(R.id.order_qualifies_back_ask);
        orderQualifiesBackLayout = findViewById(R.id.order_qualifies_back_layout);
        orderQualifiesBackText = (TextView) findViewById(R.id.order_qualifies_back_txt);
        orderQualifiesBackFree = (TextView) findViewById(R.id.order_qualifies_back_fee);

        tax.getLabelView().setTextSize(14);
        tax.getValueView().setTextSize(14);
        promo.getLabelView().setTextSize(14);
        promo.getValueView().setTextSize(14);
        staySaveLabel.getLabelView().setTextSize(14);
        staySaveLabel.getValueView().setTextSize(14);
        gift.getLabelView().setTextSize(14);
        gift.getValueView().setTextSize(14);

        cashBack.getLabelView().setTextSize(14);
        cashBack.getValueView().setTextSize(14);

        referralBack.getLabelView().setTextSize(14);
        referralBack.getValueView().setTextSize(14);


        // The tip text view must exist before the popup is built, because the popup's initWidget
        // adds it to its container.
        tipTextView = new BasicTextView(mContext);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setTextColor(getResources().getColor(R.color.gray));
        tipTextView.setTextSize(12);
        tipTextView.setPadding(5, 5, 5, 5);
        handlingTipPopup = new PopupHints(getContext()) {
            @Override
            protected void initWidget() {
                containerLayout.addView(tipTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        };
        // The popup is two thirds of the screen width; for example, 1080 px gives 720 px.
        handlingTipPopup.setPopupWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * 2f / 3));

        // The tip view is hidden by default paths in bindData and made visible only by
        // setHandlingFeePopupContent, so this popup is reachable only when handling applies
        // without shipping.
        handlingTipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handlingTipPopup.showDialog(handlingTipView, 0, 0);
            }
        });
    }

    @Override
    protected void bindData(CartObject data) {
        if (data != null) {

            int itemCounts = data.getCartItemsAmount();
            // Only counts above one get "items", so both 0 and 1 read "item". Inside
            // ShoppingCartActivity the label is prefixed with "Cart ".
            String items = getResources().getString(R.string.subtotal_items, itemCounts, itemCounts > 1 ? "items" : "item");
            if (mContext instanceof ShoppingCartActivity) {
                items = "Cart " + items;
            }
            subTotal.setLabel(items);
            subTotal.setValue(String.format("$%.2f", data.getOrderPrice()));

            if (data.isHasSubscription()) {
                subscribe.setValue(String.format(" -$%s", TrusperUtils.formatPrice(data.getSubscriptionSavingFee())));
                subscribe.setVisibility(View.VISIBLE);
            } else {
                subscribe.setVisibility(View.GONE);
            }

            double shippingFee = data.getShippingFee();
            // Shipping and handling are shown as a single sum. For example, shipping 0 and
            // handling 3.5 shows 3.5 formatted with formatPrice and opens the handling tip path,
            // because shipping alone is zero.
            double totalShippingAndHandleFee = shippingFee + data.getHandlingFee();
            if ((totalShippingAndHandleFee > 0)) {
                shippingValue.setText("$" + TrusperUtils.formatPrice(totalShippingAndHandleFee));
                shippingValue.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR));
                shippingValue.setTextColor(mContext.getResources().getColor(R.color.dark_gray));

                if (shippingFee == 0) {
                    setHandlingFeePopupContent(data);
                    freeShippingHints.setVisibility(View.GONE);
                } else {
                    // When real shipping is charged, the handling tip is hidden and the hint shows
                    // the minimum spend needed for free shipping.
                    handlingTipView.setVisibility(View.GONE);
                    String hints = getResources().getString(R.string.free_shipping_on_order_over, String.valueOf(minSpend));
                    freeShippingHints.setText(hints);
                    freeShippingHints.setVisibility(View.VISIBLE);
                }


            } else {
                // A zero or negative combined fee shows "FREE" in semi-bold coral and hides both
                // the hint and the handling tip.
                freeShippingHints.setVisibility(View.GONE);
                handlingTipView.setVisibility(View.GONE);
                shippingValue.setText("FREE");
                shippingValue.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
                shippingValue.setTextColor(mContext.getResources().getColor(R.color.coral));
            }

            double discount = data.getDiscountFee();
            if (discount > 0) {
                promo.setValue(String.format(" -$%s", TrusperUtils.formatPrice(discount)));
                promo.setVisibility(View.VISIBLE);
            } else {
                promo.setVisibility(View.GONE);
            }
            staySaveLabel.setVisibility(View.GONE);

            double taxPrice = data.getTaxFee();
            // Tax is shown even when zero, as "$0.00", and hidden only for negative values.
            if (taxPrice >= 0) {
                tax.setValue(String.format("$%.2f", taxPrice));
                tax.setVisibility(View.VISIBLE);
            } else {
                tax.setVisibility(View.GONE);
            }


            double appliedGiftCardFee = data.getAppliedTrusperGiftCardFee();
            if (appliedGiftCardFee > 0) {
                // DecimalFormat "0.00" always keeps two decimals; for example, 5 becomes "-
                // $5.00".
                gift.setValue("- $" + new DecimalFormat("0.00").format(appliedGiftCardFee));
                gift.setVisibility(View.VISIBLE);
            } else {
                gift.setVisibility(View.GONE);
            }

            total.setValue(String.format("$%.2f", data.getTotalPrice()));

            // The generic cashback row is always hidden; only the referral row below can show.
            cashBack.setVisibility(View.GONE);

            //referral back section start:
            double referralCashBack = data.getReferralCashbackFee();
            // The referral row shows only for a positive cashback fee, with its label built from
            // the cashback rate.
            if (referralCashBack > 0) {
                referralBack.setVisibility(View.VISIBLE);
                referralBack.getLabelView().setText(
                        Html.fromHtml(String.format("%d%% back from referral", data.getReferralCashbackRate() * 100)));
                referralBack.setValue(String.format("$%.2f", referralCashBack));
            } else {
                referralBack.setVisibility(View.GONE);
            }

            // Scans the rows of total's parent from the last child backwards. The first visible
            // CustomLabelTextView found loses its bottom line, so the list does not end with a
            // separator.
            ViewGroup container = (ViewGroup) total.getParent();
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View view = container.getChildAt(i);
                if (view instanceof CustomLabelTextView) {
                    if (view.getVisibility() == View.VISIBLE) {
                        ((CustomLabelTextView) view).setBottomLineVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Puts the summary into a placeholder state: the subtotal shows the free string in coral, tax
     * and total show "$0.0", and promo is hidden. Other rows keep their last values.
     */
    public void clearData() {

        subTotal.setLabel("Subtotal:");
        subTotal.setValue(mContext.getString(R.string.free_caps));
        subTotal.getValueView().setTextColor(mContext.getResources().getColor(R.color.musely_coral));
        tax.setValue("$0.0");
        total.setValue("$0.0");
        promo.setVisibility(View.GONE);
    }

    /**
     * Counts cart items with a positive unit handling fee, but only inside cart groups whose own
     * handling fee is positive, and takes the title of the first such item. The popup text is then
     * highlighted on "not" in semi-bold black and the tip view is shown. With a null or empty
     * list, nothing changes.
     */
    public void setHandlingFeePopupContent(CartObject cartObject) {
        List<CartData> list = cartObject.getList();
        if (list != null && !list.isEmpty()) {
            String title = "";
            int count = 0;
            for (CartData data : list) {
                if (data != null && data.getHandlingFee() > 0) {
                    ArrayList<CartItem> items = data.getCartItems();
                    if (items != null) {
                        for (CartItem item : items) {
                            if (item.getUnitHandlingFee() > 0) {
                                ++count;
                                if (TextUtils.isEmpty(title)) {
                                    title = item.getTitle();
                                }
                            }
                        }
                    }
                }
            }

            // Long titles are cut to 80 characters plus "..."; for example, a 100-character title
            // keeps its first 80.
            if (title.length() > 80) {
                title = title.substring(0, 80) + "...";
            }
            String hints = String.format("%s is not eligible for free shipping", title);
            // Any count above one switches to the plural sentence, which always names one other
            // product.
            if (count > 1) {
                hints = String.format("%s and 1 other product are not eligible for free shipping", title);
            }

            tipTextView.setText(TrusperUtils.highlightText(null, hints, "not", mContext.getResources().getColor(R.color.black),
                    TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD)));

            handlingTipView.setVisibility(View.VISIBLE);
        }


    }

}
