/*
 * Renders the buying choices for one Sku: a one-time purchase with a quantity wheel, one row per
 * subscription plan, and an optional group-buy row. It keeps at most one of these rows selected.
 * Every row shares selectClickListener, which records the clicked view in selectedView and calls
 * notifySelectChanged to restyle all rows and inform the SelectedChangeListener. bindData rebuilds
 * the plan rows, clamps the quantity to stock and clears the selection, so a caller reselects
 * after each bind through setOneTimePurchaseSelected, setGroupBuySelected or
 * setSubscribeInfoViewSelected, then reads the choice back through the getters.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelNumberAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SubscribeInfo;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuyInfo;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;
import com.syvemex.truspertips.widget.popupWindows.WheelNumberVerticalBottomPopupWindow;

import java.util.List;

public class ProductGroupBuyLayout extends BasicDataView<Sku> {

    protected LinearLayout subscribeLayout;
    protected LinearLayout oneTimeItemLayout;
    protected TextView oneTimePrice;
    protected ImageView oneTimeSelect;
    protected LinearLayout subscribeItemLayout;
    protected LinearLayout groupBuyLayout;
    protected TextView groupBuyPrice;
    protected TextView groupBuyDiscount;
    protected View groupBuyQuestion;
    protected ImageView groupBuySelect;
    protected View groupBuyBottomLine;
    protected PopupHints groupBuyPopup;
    protected TextView groupBuyPopupTextView;
    protected View quantityLayout;
    protected TextView quantityView;
    protected WheelNumberVerticalBottomPopupWindow quantityPopup;
    protected ArrayWheelNumberAdapter quantityAdapter;
    /**
     * Quantity for the one-time purchase; it starts at 1, is set by the quantity wheel's Done
     * button and is clamped to the sku's stock in bindData.
     */
    protected int amount = 1;
    /**
     * The row currently chosen: oneTimeItemLayout, groupBuyLayout, a SubscribeInfoView, or null
     * when nothing is chosen. Every selection query compares against this reference.
     */
    private View selectedView;
    private SelectedChangeListener selectedChangeListener;

    public ProductGroupBuyLayout(Context context) {
        this(context, null);
    }

    public ProductGroupBuyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setRootView(R.layout.layout_product_subscribe_in_product_details);
    }

    @Override
    protected void initView() {
        subscribeLayout = (LinearLayout) findViewById(R.id.subscribe_layout);
        oneTimeItemLayout = (LinearLayout) findViewById(R.id.one_time_item_layout);
        oneTimePrice = (TextView) findViewById(R.id.one_time_price);
        oneTimeSelect = (ImageView) findViewById(R.id.one_time_select);
        subscribeItemLayout = (LinearLayout) findViewById(R.id.subscribe_item_layout);
        oneTimeItemLayout.setOnClickListener(selectClickListener);

        groupBuyLayout = (LinearLayout) findViewById(R.id.group_buy_layout);
        groupBuyPrice = (TextView) findViewById(R.id.group_buy_price);
        groupBuyDiscount = (TextView) findViewById(R.id.group_buy_discount);
        groupBuyQuestion = findViewById(R.id.group_buy_question);
        groupBuySelect = (ImageView) findViewById(R.id.group_buy_select);
        groupBuyBottomLine = findViewById(R.id.group_buy_bottom_line);
        groupBuyLayout.setOnClickListener(selectClickListener);

        groupBuyPopupTextView = new BasicTextView(mContext);
        // Placeholder percentage shown until bindData replaces this text with the group-buy info's
        // own rounded percentage.
        groupBuyPopupTextView.setText(getResources().getString(R.string.buy_together_discount_info, "20%"));
        groupBuyPopupTextView.setGravity(Gravity.CENTER_VERTICAL);
        groupBuyPopupTextView.setTextColor(Color.GRAY);
        // The hint popup hosts the single text view built above, so later setText calls in
        // bindData change what the popup shows without rebuilding it.
        groupBuyPopup = new PopupHints(mContext) {
            @Override
            protected void initWidget() {
                containerLayout.addView(groupBuyPopupTextView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        };
        groupBuyQuestion.setOnClickListener(v -> groupBuyPopup.showDialog(v, 0, 0));

        quantityLayout = findViewById(R.id.quantity_layout);
        quantityView = (TextView) findViewById(R.id.quantity);
        quantityPopup = new WheelNumberVerticalBottomPopupWindow(mContext);
        quantityAdapter = new ArrayWheelNumberAdapter(mContext);
        // The wheel starts at 1; its top is set from the sku's stock in bindData.
        quantityAdapter.setMinValue(1);
        quantityPopup.setAdapter(quantityAdapter);
        quantityPopup.setDoneListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheel's current item is not a number, amount and the label keep their old
                // values, and the popup is closed either way.
                try {
                    amount = Integer.parseInt(quantityPopup.getCurrentItem());
                    quantityView.setText(String.valueOf(amount));
                } catch (NumberFormatException e) { }
                quantityPopup.dismiss();
            }
        });
        quantityLayout.setOnClickListener(v -> {
            // Opening the wheel at the current amount keeps it in step with the label, for example
            // after bindData has clamped amount.
            quantityPopup.setCurrentItem(String.valueOf(amount));
            quantityPopup.showDialog(v);
        });
    }

    @Override
    public void setData(Sku data) {
        // Rebinding is skipped when the same Sku instance is passed again; a different instance,
        // even one with equal content, goes through to the base class.
        if(mData != data) {
            super.setData(data);
        }
    }

    /**
     * True when the bound sku has at least one subscription plan or group-buy info; a non-null but
     * empty plan list does not count on its own.
     */
    public boolean hasBuyingOptions() {
        if (mData == null) {
            return false;
        }
        Sku sku = mData;
        List<SubscribeInfo> subscribeList = sku.getSubscribeInfoList();
        GroupBuyInfo groupBuyInfo = sku.getGroupBuyInfo();
        return (subscribeList != null && !subscribeList.isEmpty()) || groupBuyInfo != null;
    }

    @Override
    protected void bindData(Sku sku) {
        if (sku == null) {
            return;
        }

        // Filling mData first lets hasBuyingOptions, which reads mData rather than the argument,
        // see this sku on the first bind.
        if (mData == null) {
            mData = sku;
        }

        List<SubscribeInfo> subscribeList = sku.getSubscribeInfoList();
        GroupBuyInfo groupBuyInfo = sku.getGroupBuyInfo();
        if (!hasBuyingOptions()) {
            return;
        }

        oneTimePrice.setText(String.format("$%s", TrusperUtils.formatPrice3(sku.getDiscountedPrice())));

        // This local amount is the sku's stock and shadows the field. With stock of zero or below,
        // the quantity picker is disabled and the wheel maximum is left as it was.
        int amount = sku.getAmount();
        if (amount <= 0) {
            quantityLayout.setEnabled(false);
        } else {
            quantityLayout.setEnabled(true);
            amount = Math.max(1, amount);
            quantityAdapter.setMaxValue(amount);
        }
        // Clamps the chosen quantity into 1..stock, with 1 as the floor even when stock is zero.
        // Example: field 5 and stock 3 give max(1, min(5, 3)) = 3; field 5 and stock 0 give max(1,
        // 0) = 1.
        this.amount = Math.max(1, Math.min(this.amount, amount));
        quantityView.setText(String.valueOf(this.amount));

        if(subscribeList != null) {
            // Old rows are removed first so repeated binds do not stack duplicates; a null list
            // leaves the previous rows in place.
            subscribeItemLayout.removeAllViews();

            for(SubscribeInfo info : subscribeList){
                SubscribeInfoView view = new SubscribeInfoView(mContext);
                view.setData(info);
                view.setOnClickListener(selectClickListener);
                subscribeItemLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // A thin divider follows every plan except the last, so three plans give five
                // children: plan, line, plan, line, plan.
                if (info == subscribeList.get(subscribeList.size() - 1)) {
                    continue;
                }
                View subLine = new View(mContext);
                subLine.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                subscribeItemLayout.addView(subLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TrusperUtils.dip2px(mContext, 0.5f)));
            }
        }

        if (groupBuyInfo != null) {
            groupBuyPrice.setText("$" + TrusperUtils.formatPrice3(groupBuyInfo.getPrice()));
            // The percentage is a fraction and is rounded to the nearest whole percent. Example:
            // 0.29 becomes "Save  29%".
            groupBuyDiscount.setText(String.format("Save  %d%%", (int) Math.round(groupBuyInfo.getPercentage() * 100.0)));
            // The hint text uses the same rounding as the discount label, so both show the same
            // whole percent.
            groupBuyPopupTextView.setText(getResources().getString(R.string.buy_together_discount_info, (int) Math.round(groupBuyInfo.getPercentage() * 100.0) + "%"));
            groupBuyLayout.setVisibility(View.VISIBLE);
            groupBuyBottomLine.setVisibility(View.VISIBLE);
        } else {
            // Without group-buy info the row and its divider are hidden, which also makes
            // setGroupBuySelected do nothing.
            groupBuyLayout.setVisibility(View.GONE);
            groupBuyBottomLine.setVisibility(View.GONE);
        }

        // Every bind clears the choice, restyles all rows as unselected and reports null to the
        // listener.
        selectedView = null;
        notifySelectChanged();
    }

    /**
     * Selects the first plan row whose id matches, ignoring case, by simulating a click, so
     * styling and the listener run as they do for a user tap. An empty or unmatched id changes
     * nothing.
     */
    public void setSubscribeInfoViewSelected(String subscribeInfoId) {
        if (TextUtils.isEmpty(subscribeInfoId)) {
            return;
        }

        for (int i = 0; i < subscribeItemLayout.getChildCount(); i++) {
            View view = subscribeItemLayout.getChildAt(i);

            if (view instanceof SubscribeInfoView) {
                SubscribeInfo subscribeInfo = ((SubscribeInfoView) view).getData();
                if (subscribeInfo != null
                        && subscribeInfoId.equalsIgnoreCase(subscribeInfo.getId())) {
                    view.performClick();
                    return;
                }
            }
        }
    }

    /**
     * Shared by all rows. A click on the row that is already selected is ignored, so tapping it
     * again does not deselect it and the listener is not called twice.
     */
    private OnClickListener selectClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != selectedView) {
                selectedView = v;
                notifySelectChanged();
            }
        }
    };

    /**
     * Restyles every row from selectedView alone: the chosen row gets a white background and a
     * checked icon, and the others get the page background and an empty box.
     */
    private void notifySelectChanged() {
        // The quantity picker is visible only while the one-time row is chosen.
        if (selectedView == oneTimeItemLayout) {
            oneTimeItemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            oneTimeSelect.setImageResource(R.drawable.checked_dark_pink);
            quantityLayout.setVisibility(View.VISIBLE);
        } else {
            oneTimeItemLayout.setBackgroundColor(getResources().getColor(R.color.page_background_color));
            oneTimeSelect.setImageResource(R.drawable.uncheckbox);
            quantityLayout.setVisibility(View.GONE);
        }

        // While group buy is chosen, its help icon replaces the savings label; otherwise the
        // savings label shows and the icon is hidden.
        if (selectedView == groupBuyLayout) {
            groupBuyLayout.setBackgroundColor(getResources().getColor(R.color.white));
            groupBuySelect.setImageResource(R.drawable.checked_dark_pink);
            groupBuyQuestion.setVisibility(View.VISIBLE);
            groupBuyDiscount.setVisibility(View.GONE);
        } else {
            groupBuyLayout.setBackgroundColor(getResources().getColor(R.color.page_background_color));
            groupBuySelect.setImageResource(R.drawable.uncheckbox);
            groupBuyQuestion.setVisibility(View.GONE);
            groupBuyDiscount.setVisibility(View.VISIBLE);
        }

        //only one select in the subscribe item list
        for (int i = 0; i < subscribeItemLayout.getChildCount(); i++) {
            View child = subscribeItemLayout.getChildAt(i);
            if (child instanceof SubscribeInfoView) {
                ((SubscribeInfoView) child).setSubscribeSelected(child == selectedView);
            }
        }

        // The listener receives the selected view itself, which is null after bindData.
        if (selectedChangeListener != null) {
            selectedChangeListener.onSelectChanged(selectedView);
        }
    }

    public void setOnSelectedChangeListener(SelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

    /**
     *
     * @return 0 when no subscribe option is selected
     */
    public int getSelectedAmount() {
        if (selectedView instanceof SubscribeInfoView) {
            return ((SubscribeInfoView) selectedView).getAmount();
        }

        return 0;
    }

    /**
     * Returns an empty string, not null, when no plan is selected; getSelectedType below follows
     * the same rule.
     */
    public String getSelectedInterval() {
        if (selectedView instanceof SubscribeInfoView) {
            return ((SubscribeInfoView) selectedView).getInterval();
        }

        return "";
    }

    public String getSelectedType() {
        if (selectedView instanceof SubscribeInfoView) {
            return ((SubscribeInfoView) selectedView).getType();
        }

        return "";
    }

    public boolean isOneTimeSelected() {
        return selectedView == oneTimeItemLayout;
    }

    public boolean isGroupBuySelected() {
        return selectedView == groupBuyLayout;
    }

    /**
     * Clicks only when bindData found group-buy info and made the row visible; otherwise the
     * selection is left unchanged.
     */
    public void setGroupBuySelected() {
        if (groupBuyLayout.getVisibility() == View.VISIBLE) {
            groupBuyLayout.performClick();
        }
    }

    /**
     * The one-time row is never hidden by this class, so this makes it the selection through the
     * shared click listener.
     */
    public void setOneTimePurchaseSelected() {
        oneTimeItemLayout.performClick();
    }

    /**
     * The one-time quantity, which is kept whether or not the one-time row is selected.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Receives the newly selected row view, or null, after each change of selection.
     */
    public interface SelectedChangeListener {
        public void onSelectChanged(View selectedView);
    }
}
