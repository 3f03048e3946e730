/*
 * Loads one return or cancellation request by its id and fills the status page from the result.
 * initData closes the page when the id is missing. Otherwise it shows a progress dialog and asks
 * OrderRefundService for the detail. onFinish dismisses the dialog, and a successful OrderRefundVO
 * is rendered by showOrderRefund.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.OrderRefundService;
import com.syvemex.truspertips.model.marketplace.OrderRefundVO;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The status of a return or cancellation request (Constants.INTENT_ORDER_REFUND_ID): what was
 * asked and when, the shop, the refund and where updates are sent.
 */
public class ReturnCancelDetailActivity extends BasicActivity implements View.OnClickListener {

    private View back;
    private TextView statusView;
    private TextView shopNameView;
    private TextView refundFeeView;
    private TextView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_return_cancel_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.comment_title_left);
        statusView = (TextView) findViewById(R.id.status);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        refundFeeView = (TextView) findViewById(R.id.refund_fee);
        emailView = (TextView) findViewById(R.id.email);
    }

    @Override
    protected void initData() {
        // The return title is shown until the detail arrives; showOrderRefund switches it for a
        // cancellation.
        title.setText(R.string.return_status_title);
        String orderRefundId = getIntent().getStringExtra(Constants.INTENT_ORDER_REFUND_ID);
        if (TextUtils.isEmpty(orderRefundId)) {
            finish();
            return;
        }
        // The progress dialog is dismissed in onFinish, so it closes whether the request succeeds
        // or not.
        TrusperUtils.showEmptyProgress(this);
        OrderRefundService.getInstance().getOrderRefundDetail(orderRefundId, new BasicUIHttpResponseHandler(this, new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Data of any other type leaves the fields empty, with only the title showing.
                if (data instanceof OrderRefundVO) {
                    showOrderRefund((OrderRefundVO) data);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
    }

    private void showOrderRefund(OrderRefundVO orderRefund) {
        // The last update time is read as epoch milliseconds and formatted as month/day/year in
        // the device's default time zone, e.g. "03/07/2024".
        String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(orderRefund.getUpdatedAt()));
        title.setText(orderRefund.isCancel() ? R.string.cancel_status_title : R.string.return_status_title);
        // The same date appears in the request-date line for both kinds; only the wording changes
        // between return and cancellation.
        statusView.setText(getString(orderRefund.isCancel() ? R.string.cancel_requested_on : R.string.return_requested_on, date));
        shopNameView.setText(getString(R.string.return_sold_by, orderRefund.getShopName()));
        refundFeeView.setText(getString(R.string.return_refund_fee, orderRefund.getRefundFee()));
        emailView.setText(getString(R.string.return_updates_email, orderRefund.getBuyerEmail()));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
