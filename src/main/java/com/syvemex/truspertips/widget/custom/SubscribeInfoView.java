/*
 * Shows one subscription option with its price, discount and minimum-commitment note. While the
 * option is selected, the user can pick a quantity and interval through bottom wheel popups.
 * bindData resets the choice to a quantity of 1 and the first available interval. The popups' done
 * buttons update amount and subscribeInterval, which callers read through getAmount, getInterval
 * and getType, and no listener is notified. Taps on the quantity, interval and question views all
 * go to this view's onClick. setSubscribeSelected switches between the expanded selected look and
 * the collapsed one.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelNumberAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.SubscribeInfo;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.popupWindows.WheelNumberVerticalBottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.util.ArrayList;

public class SubscribeInfoView extends BasicDataView<SubscribeInfo> {

    protected LinearLayout subscribeItemLayout;
    protected TextView subscribeTitle;
    protected TextView subscribePrice;
    protected TextView subscribeDiscount;
    protected ImageView subscribeSelect;
    protected LinearLayout subscribeSelectLayout;
    protected LinearLayout subscribeQuantityItem;
    protected TextView subscribeQuantityValue;
    protected LinearLayout subscribeIntervalItem;
    protected TextView subscribeIntervalValue;
    protected TextView limitInfo;
    protected View subscribeIntervalIcon;

    private WheelVerticalBottomPopupWindow intervalPopup;
    private WheelNumberVerticalBottomPopupWindow quantityPopup;
    /**
     * Raw interval value; it stays "" until a bind supplies at least one interval.
     */
    private String subscribeInterval = "";
    private ArrayWheelNumberAdapter quantityAdapter;
    /**
     * Chosen quantity; reset to 1 on every non-null bind.
     */
    private int amount = 1;
    protected View questionView;

    public SubscribeInfoView(Context context) {
        super(context);
        setRootView(R.layout.layout_item_subscribe_info);
    }

    public SubscribeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_item_subscribe_info);
    }

    @Override
    protected void initView() {
        subscribeItemLayout = (LinearLayout) findViewById(R.id.subscribe_item_layout);
        subscribeTitle = (TextView) findViewById(R.id.subscribe_title);
        subscribePrice = (TextView) findViewById(R.id.subscribe_price);
        subscribeDiscount = (TextView) findViewById(R.id.subscribe_discount);
        subscribeSelect = (ImageView) findViewById(R.id.subscribe_select);
        subscribeSelectLayout = (LinearLayout) findViewById(R.id.subscribe_select_layout);
        subscribeQuantityItem = (LinearLayout) findViewById(R.id.subscribe_quantity_item);
        subscribeQuantityValue = (TextView) findViewById(R.id.subscribe_quantity_value);
        subscribeIntervalItem = (LinearLayout) findViewById(R.id.subscribe_interval_item);
        subscribeIntervalValue = (TextView) findViewById(R.id.subscribe_interval_value);
        subscribeIntervalIcon = findViewById(R.id.subscribe_interval_icon);
        limitInfo = (TextView) findViewById(R.id.limit_info);
        // Help icon whose tap opens the subscription section of the FAQ page.
        questionView = findViewById(R.id.question);
        intervalPopup = new WheelVerticalBottomPopupWindow(mContext);
        quantityPopup = new WheelNumberVerticalBottomPopupWindow(mContext);
        quantityAdapter = new ArrayWheelNumberAdapter(mContext);
        quantityAdapter.setMinValue(1);
        quantityPopup.setAdapter(quantityAdapter);
        subscribeQuantityItem.setOnClickListener(this);
        subscribeIntervalItem.setOnClickListener(this);
        // The root neither handles nor consumes taps; only the three child items wired above
        // react.
        mRootView.setOnClickListener(null);
        mRootView.setClickable(false);
        questionView.setOnClickListener(this);

        quantityPopup.setDoneListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeQuantityValue.setText(quantityPopup.getCurrentItem());
                try {
                    // Non-numeric text leaves amount at its previous value while the label shows
                    // the text.
                    amount = Integer.parseInt(quantityPopup.getCurrentItem());
                } catch (NumberFormatException ignore) {

                }
                quantityPopup.dismiss();
            }
        });
        intervalPopup.setDoneListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data value is stored for getInterval, while the label gets the item text,
                // which is shown with underscores turned into spaces.
                subscribeInterval = intervalPopup.getCurrentItemData();
                subscribeIntervalValue.setText(intervalPopup.getCurrentItem());
                intervalPopup.dismiss();
            }
        });

    }

    @Override
    protected void bindData(SubscribeInfo subscribeInfo) {
        if (subscribeInfo != null) {

            subscribePrice.setText("$" + TrusperUtils.formatPrice3(subscribeInfo.getPrice()));
            String discount;
            if (subscribeInfo.getDiscountPercentage() > 0) {
                // A discount of 20 gives "Save 20%"; 0 or less gives an empty label.
                discount = String.format("Save %d%%", subscribeInfo.getDiscountPercentage());
            } else {
                discount = "";
            }
            subscribeDiscount.setText(discount);
            String cancelLimit = subscribeInfo.getCancelLimit();
            // The limit line is rewritten only when a cancel limit is given; otherwise it keeps
            // its earlier text.
            if (!TextUtils.isEmpty(cancelLimit)) {
                // The cancel limit is placed into the string resource, then highlighted inside the
                // result in black semi-bold with a size argument of 0.
                String tipLimit = mContext.getString(R.string.minimum_subscription_required, cancelLimit);
                limitInfo.setText(TrusperUtils.highlightText(null, tipLimit, cancelLimit, mContext.getResources().getColor(R.color.black),
                        TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), 0.0F));
            }
            quantityAdapter.setMaxValue(subscribeInfo.getQuantityLimit());
            amount = 1;
            // The label and the amount field are reset together so the popup's starting value
            // matches getAmount.
            subscribeQuantityValue.setText(String.valueOf(1));
            ArrayList<String> intervals = subscribeInfo.getAvailableIntervals();
            // With a null or empty list, the interval and its label keep their previous values.
            if (intervals != null && intervals.size() > 0) {
                subscribeInterval = intervals.get(0);
                subscribeIntervalValue.setText(subscribeInterval.replace("_", " "));
                // With exactly one interval there is nothing to pick, so the item is greyed out,
                // its icon hidden and taps on it ignored.
                if (intervals.size() <= 1) {
                    subscribeIntervalItem.setBackgroundResource(R.drawable.round_3_light_gray_bg);
                    subscribeIntervalIcon.setVisibility(GONE);
                    subscribeIntervalItem.setClickable(false);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        SubscribeInfo subscribeInfo = mData;
        if (v == subscribeQuantityItem) {
            if (subscribeInfo != null) {
                quantityPopup.setCurrentItem(subscribeQuantityValue.getText().toString());
                quantityPopup.showDialog(subscribeQuantityItem);
            }
        } else if (v == subscribeIntervalItem) {
            if (subscribeInfo != null) {
                ArrayList<String> intervals = subscribeInfo.getAvailableIntervals();
                if (intervals != null) {
                    // The interval wheel is rebuilt from the current data on every tap, showing
                    // underscores as spaces while keeping the raw values.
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
                    intervalPopup.showDialog(v);
                    // Selects the saved raw interval after the popup is shown.
                    intervalPopup.setCurrentItem(subscribeInterval);
                }
            }
        } else if (v == questionView) {
            // Opens the FAQ page's subscriptions anchor in the in-app browser, on the web server
            // address given by BuildEnvironmentManager.
            IntentManager.openInnerWebBrowser(getContext(), BuildEnvironmentManager.getInstance().getTeapotWebServerAddress() + "/faq?#subscriptions", mContext.getString(R.string.faq));
        }
    }

    public void setSubscribeSelected(boolean select) {
        // Selected: white background, selectors, limit note and help icon shown, checked image,
        // discount hidden. Not selected: the reverse, on the page background color.
        if (select) {
            mRootView.setBackgroundColor(this.getResources().getColor(R.color.white));
            subscribeSelectLayout.setVisibility(VISIBLE);
            limitInfo.setVisibility(VISIBLE);
            subscribeSelect.setImageResource(R.drawable.checked_dark_pink);
            questionView.setVisibility(VISIBLE);
            subscribeDiscount.setVisibility(GONE);
        } else {
            mRootView.setBackgroundColor(this.getResources().getColor(R.color.page_background_color));
            subscribeSelectLayout.setVisibility(GONE);
            limitInfo.setVisibility(GONE);
            subscribeSelect.setImageResource(R.drawable.uncheckbox);
            questionView.setVisibility(GONE);
            subscribeDiscount.setVisibility(VISIBLE);
        }
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Raw interval value, with underscores kept.
     */
    public String getInterval() {
        return subscribeInterval;
    }

    /**
     * Returns "" while no data is bound; otherwise the bound info's type.
     */
    public String getType(){
        String type = "";
        if (mData != null) {
            type = mData.getType();
        }
        return type;
    }
}
