/*
 * Renders one shop's cart as a PayPal checkout summary with product rows, subtotal, shipping, tax,
 * optional discount and gift card lines, a total, and the PayPal action. bindData first fills the
 * summary from the cart's own figures. setPaymentApprovalVO later replaces those amounts with the
 * order figures from the approval and decides which action view shows. Clicking the checkout view
 * hands the stored approval to the registered Callback, so setPaymentApprovalVO should run before
 * the user can tap.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.model.marketplace.PaymentOrderVO;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;

/**
 * Holds the latest approval so that both the click handler and getPaymentApprovalVO return the
 * same object.
 */
public class CartDataCheckoutPaypalView extends BasicDataView<CartData> {

    private TextView shopView;
    private LinearLayout itemsLayout;
    private CustomLabelTextView subtotalView;
    private CustomLabelTextView shippingView;
    private CustomLabelTextView promoCodeView;
    private CustomLabelTextView taxView;
    private CustomLabelTextView giftcardView;
    private CustomLabelTextView totalView;
    private TextView authorizedView;
    private TextView checkoutPaypalView;
    private TextView noActionsView;

    public void setAuthorizedPaypalCallback(CartDataCheckoutPaypalView.Callback authorizedPaypalCallback) {
        this.authorizedPaypalCallback = authorizedPaypalCallback;
    }

    /**
     * Optional listener. When it is null, taps on the PayPal view do nothing.
     */
    private Callback authorizedPaypalCallback;

    /**
     * Null until setPaymentApprovalVO is called, so a tap before then passes null to the callback.
     */
    private PaymentApprovalVO paymentApprovalVO;


    public CartDataCheckoutPaypalView(Context context) {
        super(context);
        setRootView(R.layout.layout_checkout_paypal_item);
    }

    public CartDataCheckoutPaypalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_checkout_paypal_item);
    }

    @Override
    protected void initView() {
        shopView = (TextView) findViewById(R.id.shop_view);
        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        subtotalView = (CustomLabelTextView) findViewById(R.id.subtotal);
        shippingView = (CustomLabelTextView) findViewById(R.id.shipping);
        promoCodeView = (CustomLabelTextView) findViewById(R.id.promo_code);
        taxView = (CustomLabelTextView) findViewById(R.id.tax);
        giftcardView = (CustomLabelTextView) findViewById(R.id.giftcard);
        totalView = (CustomLabelTextView) findViewById(R.id.total);
        authorizedView = (TextView) findViewById(R.id.authorized);
        checkoutPaypalView = (TextView) findViewById(R.id.checkout_paypal);
        noActionsView = (TextView) findViewById(R.id.no_actions_need);
        // Only the checkout view is clickable. The authorized and no-action views are plain status
        // labels.
        checkoutPaypalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authorizedPaypalCallback != null) {
                    authorizedPaypalCallback.authorized(paymentApprovalVO);
                }
            }
        });
    }

    @Override
    protected void bindData(CartData cartData) {
        // A null cart leaves every view as it was, including item rows from an earlier bind.
        if (cartData != null) {
            if (cartData.getShop() != null) {
                shopView.setText(String.format("From %s:", cartData.getShop().getName()));
            }

            int cartItemsAmount = cartData.getCartItemsAmount();
            // The count feeds both the number in the label and the plural form of the item word,
            // so 1 and 3 pick different wordings.
            subtotalView.setLabel(getResources().getString(R.string.subtotal_items, cartItemsAmount, getResources().getQuantityString(R.plurals.items, cartItemsAmount)));
            subtotalView.setValue(String.format("$%.2f", cartData.getGoodsFee()));
            // Handling is folded into the shipping line, so a shipping fee of 5.0 plus handling of
            // 1.5 shows as one $6.50-style amount. A sum of zero or less shows "FREE".
            double shippingFee = cartData.getShippingFee() + cartData.getHandlingFee();
            if (shippingFee > 0) {
                shippingView.setValue("$" + TrusperUtils.formatPrice(shippingFee));
            } else {
                shippingView.setValue("FREE");
            }
            // The cart has no tax figure, so tax is shown as $0.00 until an approval supplies the
            // real one.
            taxView.setValue(String.format("$%.2f", 0.0));
            // The estimated total is goods plus shipping, so 20.0 + 6.5 gives "$26.50".
            totalView.setValue(String.format("$%.2f", cartData.getGoodsFee() + shippingFee));

            // Promo, gift card and authorized rows only make sense after an approval, so a fresh
            // bind hides them.
            promoCodeView.setVisibility(GONE);
            giftcardView.setVisibility(GONE);
            authorizedView.setVisibility(GONE);

            ArrayList<CartItem> cartItems = cartData.getCartItems();

            // Rows are cleared first so that rebinding never duplicates items. An empty or null
            // list leaves the section blank.
            itemsLayout.removeAllViews();
            if (cartItems != null && cartItems.size() > 0) {
                for (CartItem cartItem : cartItems) {
                    itemsLayout.addView(createCartItemView(cartItem));
                }
            }
        }
    }

    /**
     * Overrides the cart-based estimate with the approved order's numbers, including real tax and
     * total.
     */
    public void setPaymentApprovalVO(PaymentApprovalVO paymentApprovalVO) {
        this.paymentApprovalVO = paymentApprovalVO;
        if (paymentApprovalVO != null) {
            // Without order info, the amounts from bindData stay on screen and only the action
            // views are updated.
            PaymentOrderVO paymentOrderVO = paymentApprovalVO.getOrderInfo();
            if (paymentOrderVO != null) {
                subtotalView.setValue(String.format("$%.2f", paymentOrderVO.getItemSubtotal()));
                double shippingFee = paymentOrderVO.getShippingFee() + paymentOrderVO.getHandlingFee();
                if (shippingFee > 0) {
                    shippingView.setValue("$" + TrusperUtils.formatPrice(shippingFee));
                } else {
                    shippingView.setValue("FREE");
                }
                taxView.setValue(String.format("$%.2f", paymentOrderVO.getTax()));
                totalView.setValue(String.format("$%.2f", paymentOrderVO.getTotal()));

                // Only a positive discount adds a row, shown with a leading minus, so 3.5 becomes
                // "-$3.50". Zero hides the row again on a repeated call.
                if (paymentOrderVO.getDiscount() > 0) {
                    promoCodeView.setValue(String.format("-$%.2f", Math.abs(paymentOrderVO.getDiscount())));
                    promoCodeView.setVisibility(VISIBLE);
                } else {
                    promoCodeView.setVisibility(GONE);
                }
                if (paymentOrderVO.getGiftcardFee() > 0) {
                    giftcardView.setValue(String.format("-$%.2f", Math.abs(paymentOrderVO.getGiftcardFee())));
                    giftcardView.setVisibility(VISIBLE);
                } else {
                    giftcardView.setVisibility(GONE);
                }

            }
            // Sets the checkout and authorized views by the result flag first. The token check
            // below can then override both.
            boolean authorized = paymentApprovalVO.result;
            setAuthorizedResult(authorized);
            // An empty or missing token means there is nothing for the user to approve. Both
            // action views are hidden and the no-action note is shown instead.
            if (TextUtils.isEmpty(paymentApprovalVO.getToken())) {
                checkoutPaypalView.setVisibility(GONE);
                authorizedView.setVisibility(GONE);
                noActionsView.setVisibility(VISIBLE);
            } else {
                noActionsView.setVisibility(GONE);
            }
        }
    }

    public PaymentApprovalVO getPaymentApprovalVO() {
        return paymentApprovalVO;
    }

    /**
     * Builds one read-only row per cart item with its image, name and "Quantity: n" text.
     */
    private View createCartItemView(CartItem cartItem) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_item_simple_layout, null);
        ImageView productImgView = (ImageView) rootView.findViewById(R.id.product_img);
        TextView nameView = (TextView) rootView.findViewById(R.id.product_name);
        TextView amountView = (TextView) rootView.findViewById(R.id.product_amount);

        // A null item still yields an inflated row, left with the layout's default content.
        if (cartItem != null) {
            Product product = cartItem.getProduct();
            TaImageLoader.load(getContext(), product.getImg(), productImgView, ImageView.ScaleType.FIT_CENTER);
            nameView.setText(product.getName());
            int amount = cartItem.getAmount();
            amountView.setText("Quantity: " + amount);
        }

        return rootView;
    }

    /**
     * Shows exactly one of the two views: the authorized label once approved, otherwise the PayPal
     * button.
     */
    public void setAuthorizedResult(boolean authorized){
        checkoutPaypalView.setVisibility(authorized ? GONE : VISIBLE);
        authorizedView.setVisibility(authorized ? VISIBLE : GONE);
    }

    /**
     * The approval passed in is the one stored by setPaymentApprovalVO, which may be null.
     */
    public interface Callback {
        void authorized(PaymentApprovalVO paymentApprovalVO);
    }
}
