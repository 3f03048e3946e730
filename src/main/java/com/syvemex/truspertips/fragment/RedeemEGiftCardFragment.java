/*
 * Shows the user's gift card balance and redeems an entered code. initData prefills the code and
 * loads the balance. Tapping the redeem button posts the code through GiftCardService. On success
 * it clears the field, marks the activity result RESULT_OK, reloads the balance and reports the
 * redeemed amount. Replies touch the views only while the fragment is added.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.GiftCardService;
import com.syvemex.truspertips.model.marketplace.GiftCard;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeem eGift card: the gift card balance and a field to redeem an eGift card code (prefilled
 * from Constants.GIFT_CARD_CODE). Its activity answers RESULT_OK once a card was redeemed.
 */
public class RedeemEGiftCardFragment extends BasicFragment implements View.OnClickListener {

    private TextView balanceView;
    private EditText giftCardCode;
    private View redeemButton;
    /**
     * Bound to the looper of the thread that constructs the fragment, and handed to both
     * GiftCardService calls.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_redeem_egift_card;
    }

    @Override
    protected void initView() {
        balanceView = findViewById(R.id.balance);
        giftCardCode = findViewById(R.id.gift_card_code);
        redeemButton = findViewById(R.id.redeem_button);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.redeem_egift_card_title));
        String code = getArguments() == null ? null : getArguments().getString(Constants.GIFT_CARD_CODE);
        if (code != null) {
            giftCardCode.setText(code);
        }
        getBalance();
    }

    @Override
    protected void setEvent() {
        redeemButton.setOnClickListener(this);
    }

    private void getBalance() {
        GiftCardService.getInstance().getGiftCardBalance(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Only a Double balance is shown; any other reply, or one arriving after the
                // fragment has left, leaves the text unchanged.
                if (data instanceof Double && isAdded()) {
                    balanceView.setText(getString(R.string.gift_card_balance, (Double) data));
                }
            }
        });
    }

    private void redeemGiftCard() {
        JSONObject postParams = new JSONObject();
        try {
            // Dashes are removed first, then outer spaces are trimmed, so " ABCD-EFGH " is posted
            // as "ABCDEFGH".
            postParams.put("code", giftCardCode.getText().toString().replace("-", "").trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrusperUtils.showEmptyProgress(getContext());
        GiftCardService.getInstance().redeemGiftCard(postParams.toString(), new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof GiftCard && isAdded()) {
                    giftCardCode.setText("");
                    // The result is set without finishing, so the user stays on the page; the
                    // starter sees RESULT_OK if at least one redeem succeeded before leaving.
                    getActivity().setResult(Activity.RESULT_OK);
                    getBalance();
                    TrusperUtils.showAlertDialog(getString(R.string.gift_card_redeemed, ((GiftCard) data).getAmount()), getContext());
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                if (isAdded()) {
                    // A plain string from the server is shown as is; otherwise the message comes
                    // from the marketplace result's more-info field.
                    TrusperUtils.showApiFailedDialog(getContext(), data instanceof String ? (String) data
                            : new MarketPlaceHttpResponseResult(result).getMoreInfo(), result);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Runs after success or failure, so the progress opened in redeemGiftCard always
                // closes.
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == redeemButton) {
            redeemGiftCard();
        }
    }
}
