/*
 * Shows the result screen after a return, refund or cancellation request: the affected order
 * items, a message naming the shop in bold, and the buyer's email. initData pulls the items, shop
 * name and refund record from the intent and closes the screen when the refund record is missing.
 * Before filling the list, it may offer to cancel the related subscription through a confirm
 * dialog. Tapping an item opens its product details, the continue button returns to the main
 * page's tab 1, and the back control just closes the screen.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.marketplace.OrderItemAdapter;
import com.syvemex.truspertips.model.marketplace.OrderItem;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;
import com.syvemex.truspertips.model.marketplace.Subscription;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.dialog.ConfirmDialog;

import java.util.List;

public class ConfirmationActivity extends BasicActivity implements View.OnClickListener {

    private ListView list;
    private OrderItemAdapter adapter;

    private TextView confirmTips;
    private Button continueBtn;

    private View goodReasonLayout;
    private TextView dateView;
    private View badReasonLayout;
    private TextView returnAddressHeader;
    private TextView returnAddressView;
    private TextView emailHeader;
    private TextView emailView;
    private TextView sentRequestTipsView;
    private TextView buyerEmailView;

    private List<OrderItem> orderItems;
    private OrderRefundVO orderRefund;
    private String reason;
    private String shopName;

    private boolean firstShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place if the base class runs
        // the view lookups during creation.
        setContentView(R.layout.activity_return_confirmation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // back and right are fields inherited from the base activity, bound here to this layout's
        // title bar controls.
        back = findViewById(R.id.comment_title_left);
        right = findViewById(R.id.comment_title_right);
        list = findViewById(R.id.list);
        confirmTips = findViewById(R.id.confirm_tips);
        continueBtn = findViewById(R.id.button);
        goodReasonLayout = findViewById(R.id.good_reason_layout);
        badReasonLayout = findViewById(R.id.bad_reason_layout);
        returnAddressHeader = findViewById(R.id.return_address_header);
        returnAddressView = findViewById(R.id.return_address);
        emailHeader = findViewById(R.id.email_header);
        dateView = findViewById(R.id.date);
        emailView = findViewById(R.id.email);

        sentRequestTipsView = findViewById(R.id.sent_request_tips);
        buyerEmailView = findViewById(R.id.buyer_email);
    }

    @Override
    protected void initData() {
        title.setText("Confirmation");
        right.setVisibility(View.GONE);
        orderItems = (List<OrderItem>) getIntent().getSerializableExtra("orderItems");
        shopName = getIntent().getStringExtra("shopName");
        orderRefund = (OrderRefundVO) getIntent().getSerializableExtra("orderRefund");
        // Without the refund record the screen cannot build its message, so it closes before
        // anything is shown.
        if (orderRefund == null) {
            finish();
            return;
        }
        // The shop name from the intent wins; the refund record's name is only a fallback when it
        // is missing or empty.
        if (TextUtils.isEmpty(shopName) && orderRefund != null) {
            shopName = orderRefund.getShopName();
        }
        // The subscription prompt is checked before the list is filled; it opens its own dialog
        // over this screen.
        showCancelSubscriptionDialog();
        adapter = new OrderItemAdapter(this, orderItems);
        list.setAdapter(adapter);
        reason = getIntent().getStringExtra("reason");
        goodReasonLayout.setVisibility(View.VISIBLE);
        badReasonLayout.setVisibility(View.GONE);
        // The request kind in the message is "cancellation" when the refund record is a cancel,
        // otherwise "refund".
        String requestTips = getString(R.string.we_have_sent_your_request, orderRefund.isCancel() ? "cancellation" : "refund", shopName);
        SpannableString sb = new SpannableString(requestTips);
        // Only the first occurrence of the shop name is bolded, and nothing is styled if it does
        // not appear.
        int pos = requestTips.indexOf(shopName);
        if (pos >= 0) {
            // Fake bold is set in both the draw and measure passes so the measured width matches
            // the bolder drawn text.
            StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL) {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setFakeBoldText(true);
                    super.updateDrawState(ds);
                }

                @Override
                public void updateMeasureState(TextPaint ds) {
                    ds.setFakeBoldText(true);
                    super.updateMeasureState(ds);
                }
            };
            sb.setSpan(styleSpan, pos, pos + shopName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        sentRequestTipsView.setText(sb);
        buyerEmailView.setText(orderRefund.getBuyerEmail());
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not order items are ignored.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof OrderItem) {
                    OrderItem orderItem = (OrderItem) obj;
                    // Product details learns the click came from an order through the "from" and
                    // "fromId" extras, plus the product and SKU ids.
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                    intent.putExtra("from", "Order");
                    intent.putExtra("fromId", orderItem.getId());
                    intent.putExtra(Constants.INTENT_PRODUCT_ID, orderItem.getProductId());
                    intent.putExtra(Constants.INTENT_SKU_ID, orderItem.getSkuId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * show cancel subscription dialog if the order is part of subscription
     */
    public void showCancelSubscriptionDialog() {
        // The prompt appears only when this screen was not reached from a subscription cancel, the
        // first order item carries a subscription item id, and the passed subscription is ACTIVE.
        // Only the first item is checked.
        Subscription subscription = (Subscription) getIntent().getSerializableExtra("subscriptionData");
        if (!getIntent().getBooleanExtra("fromSubscriptionCancel", false) && orderItems != null && orderItems.size() > 0
                && !TextUtils.isEmpty(orderItems.get(0).getSubscriptionItemId()) && subscription != null
                && "ACTIVE".equals(subscription.getStatus())) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
            confirmDialog.setContentText(getString(R.string.this_order_is_part_of_of_your_subscription_would_you_like_to_cancel));
            // Only the second listener is supplied; it closes the dialog and opens the
            // subscription detail, passing the first item's subscription item id as subscriptionId
            // and flagging fromOrderCancel.
            confirmDialog.setClickListener(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(getActivity(), SubscriptionDetailActivity.class);
                    intent.putExtra("subscriptionId", orderItems.get(0).getSubscriptionItemId());
                    intent.putExtra("fromOrderCancel", true);
                    startActivity(intent);
                }
            });
            confirmDialog.show();
        }

    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // Continue returns to the main page on tab 1 and finishes this screen so it is not
                // left on the back stack.
                Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
                intent.putExtra("tab", 1);
                startActivity(intent);
                finish();
                break;

            case R.id.comment_title_left:
                ConfirmationActivity.this.finish();
                break;
        }
    }
}
