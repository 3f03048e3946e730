/*
 * Shows one subscribed product, either a CartItem or an existing Subscription, and lets the user
 * change its delivery interval and quantity through two bottom wheel popups. initView finds the
 * child views, builds both popups and wires the clicks. bindData fills the product row, price and
 * ship date, then calls updateSubscribeInfo, which sets up the popups from the current
 * subscribeInfo and shows or hides the selector row. The fields amount and subscribeInterval hold
 * the current choice; each popup's done button updates one of them and reports both through
 * SubscribeSelectChangeListener. If mContext implements that listener, initView picks it up
 * without a setter call.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelNumberAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.SubscribeInfo;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.model.marketplace.Variation;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.popupWindows.WheelNumberVerticalBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscribeDetailView extends BasicDataView {
    protected ImageView productImg;
    protected TextView productTitle;
    protected TextView productSpec;
    protected TextView shopName;
    protected TextView productMarketPrice;
    protected TextView intervalValueView;
    protected TextView quantityValueView;
    protected TextView productPrice;
    protected View intervalIcon;
    protected View selectLayout;
    protected View intervalItemView;
    protected View quantityItemView;
    protected View productItemView;
    /**
     * Set only when bindData receives a CartItem; left unchanged when a Subscription is bound.
     */
    protected CartItem cartItem;
    protected TextView unitShippedDateView;
    protected TextView unitShippedView;
    /**
     * Set only when bindData receives a Subscription.
     */
    protected Subscription subscription;

    /**
     * Product opened when the product row is tapped; while it is empty the tap does nothing.
     */
    protected String productId;
    /**
     * Drives the quantity limit and interval list in updateSubscribeInfo; when it is null the
     * selector row is hidden.
     */
    protected SubscribeInfo subscribeInfo;
    private SubscribeSelectChangeListener changeListener;
    private WheelVerticalBottomPopupWindow intervalPopup;
    private WheelNumberVerticalBottomPopupWindow quantityPopup;
    /**
     * Raw interval value as it comes from the data; the labels show it with underscores replaced
     * by spaces.
     */
    private String subscribeInterval;
    private ArrayWheelNumberAdapter quantityAdapter;
    /**
     * Quantity passed to the listener; starts at 0 until setAmount receives a positive value or
     * the quantity popup parses one.
     */
    private int amount;
    /**
     * Original background of the interval item, kept so updateSubscribeInfo can restore it after
     * greying the item out.
     */
    private Drawable intervalItemBackground;


    /**
     * Called with the current quantity and raw interval each time either popup's done button is
     * pressed.
     */
    public interface SubscribeSelectChangeListener {
        void onChange(int quantity, String interval);
    }

    public void setSubscribeSelectChangeListener(SubscribeSelectChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public SubscribeDetailView(Context context) {
        super(context);
        setRootView(R.layout.layout_item_subscribe_detail);
    }

    public SubscribeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_item_subscribe_detail);
    }

    @Override
    protected void initView() {
        productImg = (ImageView) findViewById(R.id.product_img);
        productTitle = (TextView) findViewById(R.id.product_title);
        productSpec = (TextView) findViewById(R.id.product_spec);
        shopName = (TextView) findViewById(R.id.shop_name);
        productPrice = (TextView) findViewById(R.id.product_price);
        productMarketPrice = (TextView) findViewById(R.id.product_market_price);
        // setFlags replaces the paint's whole flag set, leaving strike-through as its only flag so
        // the market price reads as a crossed-out old price.
        productMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        selectLayout = findViewById(R.id.select_layout);
        quantityItemView = findViewById(R.id.quantity_item);
        intervalItemView = findViewById(R.id.interval_item);
        quantityValueView = (TextView) findViewById(R.id.quantity_value);
        intervalValueView = (TextView) findViewById(R.id.interval_value);
        intervalIcon = findViewById(R.id.interval_icon);
        // Read before updateSubscribeInfo can swap in the grey background, so this is the layout's
        // own background.
        intervalItemBackground = intervalItemView.getBackground();
        unitShippedView = (TextView) findViewById(R.id.unit_shipped);
        unitShippedDateView = (TextView) findViewById(R.id.unit_shipped_date);
        intervalPopup = new WheelVerticalBottomPopupWindow(mContext);
        quantityPopup = new WheelNumberVerticalBottomPopupWindow(mContext);
        quantityAdapter = new ArrayWheelNumberAdapter(mContext);
        // Only the lower bound is set here; the upper bound comes from the quantity limit in
        // updateSubscribeInfo.
        quantityAdapter.setMinValue(1);
        quantityPopup.setAdapter(quantityAdapter);
        productItemView = findViewById(R.id.product_item);


        productItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // productId stays empty until bindData finds a product or a subscription item.
                if (!TextUtils.isEmpty(productId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "Checkout");
                    IntentManager.Product.openProductDetails(mContext, null, productId, bundle);
                }
            }
        });

        intervalItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalPopup.showDialog(v);
                // Preselects the saved raw interval so the wheel opens on the current choice.
                intervalPopup.setCurrentItem(subscribeInterval);
            }
        });

        intervalPopup.setDoneListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data value is stored and reported, while the label gets the item text, which
                // is shown with underscores turned into spaces.
                subscribeInterval = intervalPopup.getCurrentItemData();
                intervalValueView.setText(intervalPopup.getCurrentItem());
                intervalPopup.dismiss();
                subscribeChange();
            }
        });
        quantityItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel starts from the label text, so wheel and label stay in step.
                quantityPopup.setCurrentItem(quantityValueView.getText().toString());
                quantityPopup.showDialog(quantityItemView);
            }
        });
        quantityPopup.setDoneListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityValueView.setText(quantityPopup.getCurrentItem());
                // If the text is not a number, amount keeps its old value while the label shows
                // the new text, and the listener still gets the old amount.
                try {
                    amount = Integer.parseInt(quantityPopup.getCurrentItem());
                } catch (NumberFormatException ignore) {

                }
                quantityPopup.dismiss();
                subscribeChange();
            }
        });
        // A listener set later through setSubscribeSelectChangeListener replaces this one.
        if (mContext instanceof SubscribeSelectChangeListener) {
            changeListener = (SubscribeSelectChangeListener) mContext;
        }
    }

    protected void subscribeChange() {
        // With no listener the change is kept in the fields but not reported.
        if (changeListener != null) {
            changeListener.onChange(amount, subscribeInterval);
        }
    }

    @Override
    protected void bindData(Object cartItemOrSubscription) {
        // Hidden for any input; only a CartItem with variations shows it again.
        productSpec.setVisibility(View.GONE);
        if (cartItemOrSubscription instanceof CartItem) {
            cartItem = (CartItem) cartItemOrSubscription;
            subscribeInfo = cartItem.getSubscribeInfo();
            Product product = cartItem.getProduct();
            subscribeInterval = cartItem.getInterval();
            // Each variation becomes one "label: value" line. For example, Color/Red and Size/M
            // give "Color: Red\nSize: M" once the last newline is cut off.
            List<Variation> variations = cartItem.getSkuVariations();
            if (variations != null && !variations.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Variation variation : variations) {
                    sb.append(String.format("%s: %s\n", variation.getVariationLabel(), variation.getVariationValue()));
                }
                int len = sb.length();
                if (len > 0) {
                    productSpec.setText(sb.subSequence(0, len - 1));
                    productSpec.setVisibility(View.VISIBLE);
                }
            }
            productMarketPrice.setVisibility(View.GONE);
            if (product != null) {
                productId = product.getId();
                productTitle.setText(product.getName());
                shopName.setText("Sold by " + product.getShopName());
                // Equal low and high prices show one price, and a price of 0 shows the free text
                // instead. Otherwise both are formatted, with "$" only before the low one.
                if (product.getLowPrice() == product.getHighPrice()) {
                    productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                    if (product.getLowPrice() == 0) {
                        productPrice.setText(R.string.free_caps);
                    }
                } else {
                    productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
                }
                TaImageLoader.load2(productImg.getContext(), product.getImg(), productImg, TaImageLoader.gettipTabOptions());
            }
            // When subscription details exist, their price replaces the product price set above.
            if (subscribeInfo != null) {

                String price = subscribeInfo.getPrice() > 0 ? "$" + TrusperUtils.formatPrice(subscribeInfo.getPrice()) : mContext.getString(R.string.free_caps);
                String discount;
                // A discount of 15 gives " (Save 15%)"; 0 or less gives an empty string and no
                // highlighting.
                if (subscribeInfo.getDiscountPercentage() > 0) {
                    discount = String.format(" (Save %d%%)", subscribeInfo.getDiscountPercentage());
                } else {
                    discount = "";
                }

                String priceAndDiscount = price + discount;
                if (TextUtils.isEmpty(discount)) {
                    productPrice.setText(priceAndDiscount);
                } else {
                    // The discount part is passed to highlightText with gray color, the regular
                    // content typeface and a 14 dp size converted to pixels.
                    productPrice.setText(TrusperUtils.highlightText(null, priceAndDiscount, discount, this.getResources().getColor(R.color.gray),
                            TypefaceFactory.get(this.getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR), TrusperUtils.dip2px(getContext(), 14)));

                }
            }

            // Runs before setAmount, so the quantity label first shows the old amount field and is
            // overwritten only if the cart amount is positive.
            updateSubscribeInfo();
            setAmount(cartItem.getAmount());
            // The date line is hidden when the cart item has no estimated ship date.
            setShipDate(R.string.estimated_shipping_date_for_the_first_order, cartItem.getEstimateShipDate());
        } else if (cartItemOrSubscription instanceof Subscription) {
            subscription = (Subscription) cartItemOrSubscription;
            subscribeInterval = subscription.getIntervalType();
            // Existing subscriptions get no interval or quantity selectors.
            setSelectLayoutVisibility(View.GONE);

            // When the last order is still "OPEN" its ship date is shown; otherwise the date when
            // the next order will be placed is shown.
            if ("OPEN".equals(subscription.getLastOrderStatus())) {
                setShipDate(R.string.estimated_shipping_date_for_this_order, subscription.getEstimateNextShipDate());
            } else {
                setShipDate(R.string.the_next_order_will_be_automatically_placed_on, subscription.getEstimateNextOrderDate());

            }
            List<Subscription.SubscriptionItem> items = subscription.getItems();
            if (items != null && items.size() > 0) {
                String subscribeType = subscription.getType();
                // only the first item of the subscription is shown
                Subscription.SubscriptionItem subscriptionItem = items.get(0);
                productId = subscriptionItem.getProductId();
                productTitle.setText(subscriptionItem.getProductName());
                productPrice.setText("$" + TrusperUtils.formatPrice(subscriptionItem.getPrice()));
                productMarketPrice.setVisibility(View.GONE);
                shopName.setText("Sold by " + subscriptionItem.getShopName());
                TaImageLoader.load2(productImg.getContext(), subscriptionItem.getProductImg(), productImg, TaImageLoader.gettipTabOptions());
                List<SubscribeInfo> subscriptionInfoList = subscriptionItem.getSubscribeInfoList();
                // Cleared first so that subscribe info from an earlier bind cannot carry over when
                // no entry matches.
                this.subscribeInfo = null;
                if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {

                    for (SubscribeInfo subscribeInfo : subscriptionInfoList) {
                        // Picks the first subscribe info whose type matches the subscription type.
                        // With no match, subscribeInfo stays null.
                        if (subscribeType != null && subscribeType.equals(subscribeInfo.getType())) {
                            this.subscribeInfo = subscribeInfo;
                            break;
                        }
                    }
                }

                // This call may show the selectors again, so they are hidden once more after it.
                updateSubscribeInfo();
                setSelectLayoutVisibility(View.GONE);
                // A zero or negative item amount leaves the earlier quantity in place.
                setAmount(subscriptionItem.getAmount());
                productItemView.setVisibility(View.VISIBLE);
            } else {
                // With no items, the product row is hidden and the fields filled by an earlier
                // bind stay as they were.
                productItemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Values of 0 or less are ignored, keeping both the field and the label unchanged.
     */
    public void setAmount(int amount) {
        if (amount > 0) {
            this.amount = amount;
            quantityValueView.setText(String.valueOf(amount));
        }
    }

    /**
     * A null date hides both the caption and the date. Otherwise resId supplies the caption and
     * the date is shown beside it.
     */
    public void setShipDate(int resId, Date date) {
        if (date != null) {
            // Full month name followed by a two-digit day in the default locale; day 5 prints as
            // "05".
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
            String shipDate = sdf.format(date);
            unitShippedView.setText(mContext.getString(resId));
            unitShippedDateView.setText(shipDate);
            unitShippedDateView.setVisibility(View.VISIBLE);
            unitShippedView.setVisibility(View.VISIBLE);

        } else {
            unitShippedDateView.setVisibility(View.GONE);
            unitShippedView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the quantity wheel's maximum and the interval wheel's items from subscribeInfo. It
     * fills in a default interval, enables or disables the interval item, refreshes both labels
     * and shows the selector row. With no subscribeInfo it only hides that row.
     */
    public void updateSubscribeInfo() {
        if (subscribeInfo != null) {
            quantityAdapter.setMaxValue(subscribeInfo.getQuantityLimit());
            ArrayList<String> intervals = subscribeInfo.getAvailableIntervals();
            if (intervals != null && intervals.size() > 0) {

                // The wheel keeps the raw values as data but shows them with underscores turned
                // into spaces; a value "A_B" shows as "A B".
                ArrayWheelAdapter adapter = new ArrayWheelAdapter(mContext,
                        intervals.toArray(new String[0])) {
                    @Override
                    public CharSequence getItemText(int index) {
                        CharSequence item = super.getItemText(index);
                        if (item != null) {
                            return item.toString().replace("_", " ");
                        }
                        return item;
                    }
                };
                intervalPopup.setAdapter(adapter);
                // An interval already set, from the cart item or an earlier pick, is kept; only an
                // empty one defaults to the first available interval.
                if (TextUtils.isEmpty(subscribeInterval)) {
                    subscribeInterval = intervals.get(0);
                }
            }
            // With zero or one interval there is nothing to pick, so the item is made unclickable
            // and greyed out. Otherwise it is made clickable again with its original look.
            if (intervals == null || intervals.size() <= 1) {
                intervalItemView.setClickable(false);
                intervalIcon.setVisibility(INVISIBLE);
                intervalItemView.setBackgroundResource(R.drawable.round_3_light_gray_bg);
            } else {
                intervalItemView.setClickable(true);
                intervalIcon.setVisibility(VISIBLE);
                intervalItemView.setBackgroundDrawable(intervalItemBackground);
            }

            // An empty interval leaves the label with whatever text it had before.
            if (!TextUtils.isEmpty(subscribeInterval)) {
                intervalValueView.setText(subscribeInterval.replace("_", " "));
            }
            // Shows the amount field as it is now, which can be 0 before any positive amount has
            // been set.
            quantityValueView.setText(String.valueOf(amount));
            setSelectLayoutVisibility(View.VISIBLE);
        } else {
            setSelectLayoutVisibility(View.GONE);
        }
    }

    public void setSelectLayoutVisibility(int visibility) {
        selectLayout.setVisibility(visibility);
    }

}
