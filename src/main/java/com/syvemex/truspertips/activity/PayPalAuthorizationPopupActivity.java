/*
 * Shows a full-screen popup with one PayPal checkout row per shop in the cart passed in the
 * intent. Each row gets that shop's payment approval from the "paypal" extra, and the row can open
 * the approval's redirect link in a web page. Authorization results arrive as local broadcasts
 * that carry a token and a boolean. The receiver marks the approval whose token matches, then
 * recounts the rows so the bottom button shows either a disabled "n/m completed" state or an
 * enabled checkout state. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PaymentApprovalVO;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.widget.custom.CartDataCheckoutPaypalView;

import java.util.HashMap;
import java.util.List;

public class PayPalAuthorizationPopupActivity extends BasicActivity implements View.OnClickListener,
        CartDataCheckoutPaypalView.Callback {

    private List<CartData> cartDataList;
    private CartObject cartObject;
    /**
     * Maps a shop id to its approval; updateButton reads approvals back from the row views rather
     * than from this map.
     */
    private HashMap<String, PaymentApprovalVO> paypalApprovalMap = new HashMap<>();

    private ImageView cancelButton;
    private View rootView;
    private View contentLayout;
    private TextView completedBtn;
    private LinearLayout itemsContainer;
    private PayPalAuthorizedResultReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cartObject = (CartObject) getIntent().getSerializableExtra("cartObject");
        // The extra is read as a raw HashMap and its entries are copied in, so the field stays a
        // non-null, possibly empty map when the extra is missing.
        HashMap payPalApprovalMap = (HashMap) getIntent().getSerializableExtra("paypal");
        if (payPalApprovalMap != null) {
            paypalApprovalMap.clear();
            paypalApprovalMap.putAll(payPalApprovalMap);
        }

        setContentView(R.layout.activity_paypal_authorization_popup);

        // Sizes the window to the display's pixel size, so a 1080x2340 display gives a 1080x2340
        // popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.height = dm.heightPixels;
        lp.width = dm.widthPixels;
        getWindow().setAttributes(lp);

        super.onCreate(savedInstanceState);

        receiver = new PayPalAuthorizedResultReceiver();
        // Registered on the local broadcast manager, so it only hears broadcasts sent inside the
        // app with this exact action.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("PAYPAL_AUTHROIZED_RESULT"));
    }

    @Override
    protected void initView() {
        cancelButton = (ImageView) findViewById(R.id.cancel_btn);
        rootView = findViewById(R.id.root);
        contentLayout = findViewById(R.id.content_layout);
        completedBtn = (TextView) findViewById(R.id.completed_button);
        itemsContainer = (LinearLayout) findViewById(R.id.items_container);
    }

    @Override
    protected void initData() {
        if (cartObject != null) {
            cartDataList = cartObject.getList();
            // With a missing or empty list no rows are added and updateButton is not called here,
            // so the button keeps the look it has in the layout.
            if (cartDataList != null && cartDataList.size() > 0) {
                for (CartData data : cartDataList) {
                    CartDataCheckoutPaypalView dataView = new CartDataCheckoutPaypalView(getContext());
                    dataView.setAuthorizedPaypalCallback(this);
                    dataView.setData(data);
                    String shopId = data.getShop().getId();
                    // The approval is null when the map has no entry for this shop, and
                    // updateButton counts such a row as already done.
                    dataView.setPaymentApprovalVO(paypalApprovalMap.get(shopId));
                    itemsContainer.addView(dataView);
                }
                updateButton();
            }
        }
    }

    @Override
    protected void setEvent() {
        cancelButton.setOnClickListener(this);
        // This listener makes the panel clickable but hits no case in onClick, so taps inside the
        // panel are used up there instead of reaching root, which closes the popup.
        contentLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        completedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the cancel button or outside the panel closes the popup, and the completed
        // button also only closes it.
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.root:
                finish();
                break;
            case R.id.completed_button:
                finish();
                break;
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
    public void authorized(PaymentApprovalVO vo) {
        if (vo != null) {
            String redirectUrl = vo.getRedirectLink();
            if (!TextUtils.isEmpty(redirectUrl)) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("weburl", redirectUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver is not left registered after the
        // activity is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    class PayPalAuthorizedResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("PAYPAL_AUTHROIZED_RESULT".equals(action)) {
                // A broadcast without a "result" extra is read as not authorized.
                boolean result = intent.getBooleanExtra("result", false);
                String token = intent.getStringExtra("token");
                if (!TextUtils.isEmpty(token)) {
                    // Only the first approval whose token matches is updated.
                    for (PaymentApprovalVO paymentApprovalVO : paypalApprovalMap.values()) {
                        if (token.equals(paymentApprovalVO.getToken())) {
                            paymentApprovalVO.result = result;
                            break;
                        }
                    }

                    LogUtils.d(TAG, "PayPal Authorized Result: " + token + " - " + result);
                }

                // Runs even when the token is empty, which just recomputes the button from the
                // current rows.
                updateButton();
            }
        }
    }

    /**
     * A row whose approval has a token counts as done only when its result is true, and that row
     * is also marked authorized. A row with no approval or no token always counts. For example,
     * three rows with one tokenless, one approved and one pending give "2/3 completed" and a
     * disabled button.
     */
    private void updateButton() {
        int authorizedCount = 0;

        int childCount = itemsContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = itemsContainer.getChildAt(i);
                if (childView instanceof CartDataCheckoutPaypalView) {
                    CartDataCheckoutPaypalView view = (CartDataCheckoutPaypalView) childView;

                    PaymentApprovalVO vo = view.getPaymentApprovalVO();
                    // A row whose approval is null is treated like one without a token.
                    if (vo != null && !TextUtils.isEmpty(vo.getToken())) {
                        // 点击的Authorized
                        if (vo.result) {
                            view.setAuthorizedResult(true);
                            authorizedCount++;
                        }
                    } else {
                        authorizedCount++;
                    }
                }
            }
        }

        // The comparison uses >=, so a container with no rows (0 >= 0) enables the button.
        if (authorizedCount >= childCount) {
            completedBtn.setEnabled(true);
            completedBtn.setText("Continue to Checkout");
            completedBtn.setTextColor(getResources().getColor(R.color.white));
            completedBtn.setBackgroundResource(R.drawable.round_3_coral_bg);
        } else {
            completedBtn.setEnabled(false);
            completedBtn.setText(String.format("%d/%d completed", authorizedCount, childCount));
            completedBtn.setTextColor(getResources().getColor(R.color.musely_coral));
            completedBtn.setBackgroundResource(R.drawable.round_mid_gray_bg);
        }
    }
}
