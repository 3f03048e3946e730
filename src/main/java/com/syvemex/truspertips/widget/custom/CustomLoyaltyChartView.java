/*
 * Shows a bar chart whose bar heights scale with integer values. It is built on BasicDataView from
 * the loyalty chart layout. initView captions the bottom row with ordinal refill labels and hides
 * the view; in edit mode it calls setData with sample values. bindData labels each bar with a
 * dollar amount, sets its height between half and all of 200dp, and then shows the view.
 * handleChartItem hands every bar to a callback.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LoyaltyChartWidget
 * 按数据大小设置图表item的高度
 */
public class CustomLoyaltyChartView extends BasicDataView {

    protected FlexboxLayout flexboxLayout;
    protected FlexboxLayout bottomBoxLayout;

    public CustomLoyaltyChartView(Context context) {
        this(context,null);
    }

    public CustomLoyaltyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRootView(R.layout.layout_chart_loyalty);
    }

    @Override
    protected void initView() {
        flexboxLayout = findViewById(R.id.flex);
        bottomBoxLayout = findViewById(R.id.flex_bottom);
        String[] bottomTexts = new String[]{
                "<b>1st</b><br/>refill",
                "<b>2nd</b><br/>refill",
                "<b>3rd</b><br/>refill",
                "<b>4th</b><br/>refill",
                "<b>5th</b><br/>refill"
        };
        // Captions at most five children and always skips the last child of the bottom row.
        for(int i=0;i<bottomBoxLayout.getChildCount()-1&&i<bottomTexts.length;i++){
            View v=bottomBoxLayout.getChildAt(i);
            if(v instanceof TextView){
                TextView tv=(TextView)v;
                tv.setText(Html.fromHtml(bottomTexts[i]));
            }
        }
        setVisibility(View.GONE);
        if (isInEditMode()) {
            setData(Arrays.asList(4, 8, 12, 16, 20, 20));
        }
    }

    @Override
    protected void bindData(Object data) {
        if (data instanceof List) {
            int flexChildHeight = TrusperUtils.dip2px(getContext(), 200);

            double ratio = 0;
            List<Integer> dataList = (List) data;

            // The list must be non-empty with no null entries, or min and max throw.
            Integer min = Collections.min(dataList);
            Integer max = Collections.max(dataList);
            // When all values are equal, ratio stays 0 and every bar is half height.
            if (max > min) {
                ratio = flexChildHeight / 2.0f / (max - min);
            }

            // Extra values beyond the bar count are ignored. Bars without a value keep their
            // previous height and text.
            for (int i = 0; i < flexboxLayout.getChildCount() && i < dataList.size(); i++) {
                Integer text = dataList.get(i);
                View view = flexboxLayout.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setText("$" + text);
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Example: with data 4 to 20 and full height H, ratio is H/2/16. A value of 12
                // gives H/2 + 8·H/32 = 3H/4, and 20 gives H.
                int height = (int) (flexChildHeight / 2 + (text - min) * ratio);
                layoutParams.height = height;
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * The callback is checked on each iteration; when it is null, the loop does nothing.
     */
    public void handleChartItem(HandleChartItem handleChartItem) {
        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
            View view = flexboxLayout.getChildAt(i);

            if (handleChartItem != null) {
                handleChartItem.handleChartItem(view);
            }
        }
    }

    public interface HandleChartItem {
        void handleChartItem(View view);
    }
}
