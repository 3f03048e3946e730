/*
 * Fills a shared popup layout with the title and text of one membership reward, chosen by the
 * "from" string extra. initWidget does all the work: it inflates the layout into the base popup's
 * contentLayout, picks the two strings and wires the button. A click on that button closes the
 * popup through the base class's close.
 */
package com.syvemex.truspertips.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.utils.Constants;

/**
 * Popup telling how one membership reward works; "from" (Constants.HOW_IT_WORK_*) names the
 * reward.
 */
public class MembershipHowItWorkPopupActivity extends BasicPopupActivity {
    private TextView titleView;
    private TextView textView;
    private TextView button;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_membership_how_it_work_popup, null);
        contentLayout.addView(contentView);

        titleView = (TextView) findViewById(R.id.how_it_work_title);
        textView = (TextView) findViewById(R.id.text);
        button = (TextView) findViewById(R.id.button);

        // Each check calls equals on the constant, so a null or unknown value passes every branch
        // and ends in the product review text. For example, a missing extra shows the product
        // review title and text.
        String from = getIntent().getStringExtra("from");
        if (Constants.HOW_IT_WORK_SHARE_PRODUCT.equals(from)) {
            titleView.setText(R.string.how_it_work_share_product_title);
            textView.setText(R.string.how_it_work_share_product);
        } else if (Constants.HOW_IT_WORK_DAILY_GIVEAWAY.equals(from)) {
            titleView.setText(R.string.how_it_work_daily_giveaway_title);
            textView.setText(R.string.how_it_work_daily_giveaway);
        } else if (Constants.HOW_IT_WORK_BIRTHDAY.equals(from)) {
            titleView.setText(R.string.how_it_work_birthday_title);
            textView.setText(R.string.how_it_work_birthday);
        } else if (Constants.HOW_IT_WORK_SEASON_GIFT.equals(from)) {
            titleView.setText(R.string.how_it_work_season_gift_title);
            textView.setText(R.string.how_it_work_season_gift);
        } else {
            titleView.setText(R.string.how_it_work_product_review_title);
            textView.setText(R.string.how_it_work_product_review);
        }

        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Other clicks are left to the base popup's onClick, which runs first.
        if (v == button) {
            close();
        }
    }
}
