/*
 * Shows a one-time purchase row above one SubscribeInfoView per subscription option of a Sku, with
 * thin dividers between the options, and keeps exactly one choice. selectedSubscribeInfoView
 * records that choice, and null means one-time purchase. A shared click listener updates it, and
 * notifySelectChanged then repaints every row and informs the registered listener. A Sku without
 * options hides the panel.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SubscribeInfo;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.List;

/**
 * 不再使用此view
 */
@Deprecated
public class ProductSubscribeInfoLayout extends BasicDataView<Sku> {

    protected LinearLayout subscribeLayout;
    protected LinearLayout oneTimeItemLayout;
    protected TextView oneTimePrice;
    protected ImageView oneTimeSelect;
    protected LinearLayout subscribeItemLayout;
    /**
     * Null means the one-time row is selected, and the getters below return defaults in that case.
     */
    private SubscribeInfoView selectedSubscribeInfoView;

    private SubscribeSelectedChangeListener mSubscribeSelectedChangeListener;

    /**
     * Shared by the one-time row and every option. A click on anything that is not a
     * SubscribeInfoView, meaning the one-time row, clears the selection. Tapping the current
     * choice again sends no notification.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscribeInfoView oldSelectedSubscribeInfoView = selectedSubscribeInfoView;
            if (v instanceof SubscribeInfoView) {
                selectedSubscribeInfoView = (SubscribeInfoView) v;
            } else {
                selectedSubscribeInfoView = null;
            }
            if (oldSelectedSubscribeInfoView != selectedSubscribeInfoView) {
                notifySelectChanged();
            }
        }
    };

    public ProductSubscribeInfoLayout(Context context) {
        super(context);
        setRootView(R.layout.layout_product_subscribe_in_product_details);
    }

    public ProductSubscribeInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_product_subscribe_in_product_details);
    }

    @Override
    protected void initView() {
        subscribeLayout = findViewById(R.id.subscribe_layout);
        oneTimeItemLayout = findViewById(R.id.one_time_item_layout);
        oneTimePrice = findViewById(R.id.one_time_price);
        oneTimeSelect = findViewById(R.id.one_time_select);
        subscribeItemLayout = findViewById(R.id.subscribe_item_layout);
        oneTimeItemLayout.setOnClickListener(selectClickListener);
    }

    @Override
    public void setData(Sku mData) {
        // Passing the same Sku instance again skips super.setData, so the current selection
        // survives repeated calls with that object.
        if (this.mData != mData) {
            super.setData(mData);
        }
    }

    @Override
    protected void bindData(Sku mData) {
        if (mData != null) {
            List<SubscribeInfo> subscribeInfoList = mData.getSubscribeInfoList();
            if (subscribeInfoList != null && !subscribeInfoList.isEmpty()) {

                // 一次性购买价格
                oneTimePrice.setText("$" + TrusperUtils.formatPrice(mData.getDiscountedPrice()));

                // 订阅
                subscribeItemLayout.removeAllViews();
                // Rebuilding resets the choice to one-time, and the notifySelectChanged call after
                // the loop reports it.
                selectedSubscribeInfoView = null;
                for (SubscribeInfo subscribeInfo : subscribeInfoList) {
                    SubscribeInfoView subscribeInfoView = new SubscribeInfoView(mContext);
                    subscribeInfoView.setData(subscribeInfo);
                    subscribeInfoView.setOnClickListener(selectClickListener);
                    subscribeItemLayout.addView(subscribeInfoView,
                                                new LinearLayout
                                                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams
                                                                              .WRAP_CONTENT));
                    // The divider test compares each option by reference with the last list entry.
                    // Three options therefore give option, line, option, line, option.
                    if (subscribeInfo != subscribeInfoList
                            .get(subscribeInfoList.size() - 1)) {// 不是最后一个
                        View line = new View(mContext);
                        line.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                        subscribeItemLayout.addView(line,
                                                    new LinearLayout
                                                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                          TrusperUtils
                                                                                  .dip2px(mContext,
                                                                                          0.5f)));
                    }
                }
                notifySelectChanged();
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints the one-time row as selected or unselected. Option rows are painted separately in
     * notifySelectChanged.
     */
    public void setOneTimeSelected(boolean oneTimeSelected) {
        if (oneTimeSelected) {
            oneTimeItemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            oneTimeSelect.setImageResource(R.drawable.image_selector_coral);
        } else {
            oneTimeItemLayout.setBackgroundColor(getResources().getColor(R.color.page_background_color));
            oneTimeSelect.setImageResource(R.drawable.uncheckbox);
        }
    }

    /**
     * Finds the option whose id matches case-insensitively and simulates a click on it, so the
     * change goes through selectClickListener. Empty input or no match leaves the selection as it
     * was.
     */
    public void setSubscribeInfoViewSelected(String intervalWeeks) {
        if (TextUtils.isEmpty(intervalWeeks)) return;

        for (int i = 0; i < subscribeItemLayout.getChildCount(); i++) {
            View child = subscribeItemLayout.getChildAt(i);
            if (child instanceof SubscribeInfoView) {
                SubscribeInfoView subscribeInfoView = (SubscribeInfoView) child;
                SubscribeInfo subscribeInfo = subscribeInfoView.getData();
                if (subscribeInfo != null) {
                    if (intervalWeeks.equalsIgnoreCase(subscribeInfo.getId())) {
                        subscribeInfoView.performClick();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Repaints the one-time row and every option from the current selection before telling the
     * listener, so the listener sees a consistent screen.
     */
    private void notifySelectChanged() {
        setOneTimeSelected(selectedSubscribeInfoView == null);
        for (int i = 0; i < subscribeItemLayout.getChildCount(); i++) {
            View child = subscribeItemLayout.getChildAt(i);
            if (child instanceof SubscribeInfoView) {
                SubscribeInfoView subscribeInfoView = (SubscribeInfoView) child;
                subscribeInfoView.setSubscribeSelected(child == selectedSubscribeInfoView);
            }
        }

        if (mSubscribeSelectedChangeListener != null) {
            mSubscribeSelectedChangeListener.onSelectChanged(selectedSubscribeInfoView);
        }
    }

    public void setSubscribeSelectedChangeListener(
            SubscribeSelectedChangeListener subscribeSelectedChangeListener) {
        this.mSubscribeSelectedChangeListener = subscribeSelectedChangeListener;
    }

    /**
     * Returns 0 for one-time purchase. The two getters below return an empty string in that case.
     */
    public int getSelectedAmount() {
        return selectedSubscribeInfoView != null ? selectedSubscribeInfoView.getAmount() : 0;
    }

    public String getSelectedInterval() {
        return selectedSubscribeInfoView != null ? selectedSubscribeInfoView.getInterval() : "";
    }

    public String getSelectedType() {
        return selectedSubscribeInfoView != null ? selectedSubscribeInfoView.getType() : "";
    }

    public interface SubscribeSelectedChangeListener {
        void onSelectChanged(SubscribeInfoView selectedSubscribeInfoView);
    }
}
