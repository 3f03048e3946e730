/*
 * Shows a friend's group buy invitation built from the GroupBuy in the intent, and answers the
 * detail page that started it with one of two result codes. The base popup calls initWidget to
 * inflate the layout into contentLayout and find the views, then initData to fill them, then
 * setEvent to hook the two buttons to onClick. initData depends on the views found in initWidget.
 * When no group buy was passed, the popup finishes before anything is filled in.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;
import com.syvemex.truspertips.utils.Constants;

/**
 * The invitation to a friend's group buy ("u" is the inviting user, Constants.INTENT_GROUP_BUY the
 * group buy). Accepting answers RESULT_OK, so the detail page loads the group buy again; "No
 * thanks" answers -10, so the detail page closes too.
 */
public class GroupBuyInvitePopupActivity extends BasicPopupActivity {

    /** Declined: the group buy page that asked closes as well. */
    public static final int RESULT_DECLINED = -10;

    private TextView titleView;
    private TextView productNameView;
    private TextView priceView;
    private View acceptView;
    private View noThanksView;

    /**
     * Read once in initData. When it is null there, the popup finishes at once and the other steps
     * fill nothing.
     */
    private GroupBuy groupBuy;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_group_buy_invite_popup, null));
        titleView = (TextView) findViewById(R.id.invite_title);
        productNameView = (TextView) findViewById(R.id.product_name);
        priceView = (TextView) findViewById(R.id.group_buy_price);
        acceptView = findViewById(R.id.accept);
        noThanksView = findViewById(R.id.no_thanks);
    }

    @Override
    protected void initData() {
        groupBuy = (GroupBuy) getIntent().getSerializableExtra(Constants.INTENT_GROUP_BUY);
        if (groupBuy == null) {
            finish();
            return;
        }
        // Uses the inviting user's name when the group buy has an invitor with a user, and the
        // creator's name otherwise, so the title always gets a name argument.
        String invitor = groupBuy.getInvitor() != null && groupBuy.getInvitor().getUser() != null
                ? groupBuy.getInvitor().getUser().getName() : groupBuy.getCreatorName();
        titleView.setText(getString(R.string.group_buy_invite_title, invitor));
        if (groupBuy.getProduct() != null) {
            productNameView.setText(groupBuy.getProduct().getName());
        }
        // Both prices go into the format string, the group buy price first and the original price
        // second.
        priceView.setText(getString(R.string.group_buy_invite_price, groupBuy.getPrice(), groupBuy.getOriginalPrice()));
    }

    @Override
    protected void setEvent() {
        acceptView.setOnClickListener(this);
        noThanksView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base popup handles the click first. Only the two buttons here set a result.
        super.onClick(v);
        if (v == acceptView) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v == noThanksView) {
            setResult(RESULT_DECLINED);
            finish();
        }
    }
}
