/*
 * Redeems a gift card prize for the email and name the user types. initData reads the PrizeData
 * from the intent and shows it. Tapping redeem posts the prize ID and the two trimmed fields
 * through RewardService, whose Handler gets the outcome back as a message. Success shows a toast,
 * answers RESULT_OK and closes the page. Failure shows an alert and leaves the page open, so the
 * user can try again. A progress spinner covers the request from the moment it is sent until the
 * answer arrives.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Redeem gift card: redeems the gift card prize (Constants.INTENT_DATA, a PrizeData) for its
 * points, sent to the email and name given. Answers RESULT_OK when it was redeemed.
 */
public class RedeemGiftCardPopupActivity extends BasicActivity implements View.OnClickListener {

    private View back;
    private TextView prizeView;
    private EditText emailView;
    private EditText nameView;
    private View redeemButton;
    /**
     * This is null when the intent had no prize. Then no prize text is shown, and redeem returns
     * before sending anything.
     */
    private PrizeData prizeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_redeem_gift_card_popup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.comment_title_left);
        prizeView = (TextView) findViewById(R.id.prize);
        emailView = (EditText) findViewById(R.id.email);
        nameView = (EditText) findViewById(R.id.name);
        redeemButton = findViewById(R.id.redeem_button);
    }

    @Override
    protected void initData() {
        title.setText(R.string.redeem_gift_card_title);
        prizeData = (PrizeData) getIntent().getSerializableExtra(Constants.INTENT_DATA);
        if (prizeData != null) {
            prizeView.setText(getString(R.string.redeem_gift_card_prize, prizeData.getTitle(), prizeData.getPoints()));
        }
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
    }

    private void redeem() {
        if (prizeData == null) {
            return;
        }
        // handleMessage dismisses the spinner first, before looking at the message, so any message
        // clears it.
        TrusperUtils.showEmptyProgress(this);
        RewardService service = new RewardService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS: {
                        // The prize's own success message is used when it has one. An empty or
                        // missing message falls back to the generic reward text.
                        String message = prizeData.getSuccessPopupMessage();
                        ToastUtil.tip(RedeemGiftCardPopupActivity.this, TextUtils.isEmpty(message) ? getString(R.string.reward_points_success) : message);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                    case ServiceRequest.MSG_FAILED: {
                        TrusperUtils.showAlertDialog(getString(R.string.reward_points_fail_content), RedeemGiftCardPopupActivity.this);
                    }
                    break;
                }
            }
        });
        Map<String, String> map = new HashMap<>();
        // The name goes under "n" and the email under "e", each trimmed of surrounding spaces.
        // Empty values are sent as they are.
        map.put("n", nameView.getText().toString().trim());
        map.put("e", emailView.getText().toString().trim());
        service.postRewardRedeem(prizeData.getPrizeID(), map);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Back works like the system back key; no result is set here.
            onBackPressed();
        } else if (v == redeemButton) {
            redeem();
        }
    }
}
