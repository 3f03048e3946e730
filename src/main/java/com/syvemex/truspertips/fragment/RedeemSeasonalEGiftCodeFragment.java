/*
 * Turns a seasonal gift code into a gift voucher and opens RedeemGiftPackDetailActivity with it.
 * initData prefills the field from the "code" argument. A tap on the redeem button, the only view
 * given this listener, cleans the code and looks it up through the shop product API. This page
 * stays open beneath the detail page.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.RedeemGiftPackDetailActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.marketplace.GiftVoucher;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Redeem a gift pack: the code of a seasonal eGift (prefilled from the "code" argument of a
 * redeem link) is turned into its gift voucher, whose products RedeemGiftPackDetailActivity offers.
 */
public class RedeemSeasonalEGiftCodeFragment extends BasicFragment implements View.OnClickListener {

    private EditText codeView;
    private View redeemButton;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_redeem_seasonal_egift_code;
    }

    @Override
    protected void initView() {
        codeView = findViewById(R.id.gift_code);
        redeemButton = findViewById(R.id.redeem_button);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.redeem_gift_pack_title));
        String code = getArguments() == null ? null : getArguments().getString("code");
        if (code != null) {
            codeView.setText(code);
        }
    }

    @Override
    protected void setEvent() {
        redeemButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dashes and surrounding spaces are removed, so "AB-CD " becomes "ABCD". A code that is
        // empty after this sends no request and shows no progress.
        String code = codeView.getText().toString().replace("-", "").trim();
        if (code.isEmpty()) {
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getGiftVoucher(code).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // The voucher goes in the "voucher" extra; a reply of another type, or one
                // arriving after the fragment has left, opens nothing.
                if (obj instanceof GiftVoucher && isAdded()) {
                    startActivity(new Intent(getContext(), RedeemGiftPackDetailActivity.class).putExtra("voucher", (GiftVoucher) obj));
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                // Only a marketplace result carries the error text shown here; any other failure
                // shows no dialog.
                if (result instanceof MarketPlaceHttpResponseResult && isAdded()) {
                    TrusperUtils.showAlertDialog(((MarketPlaceHttpResponseResult) result).getError(), getContext());
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Closes the progress opened in onClick after any outcome.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
