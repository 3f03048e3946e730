/*
 * Older price block for three fixed rx types. Each fitFor method records the type and reads a
 * price string from AppConfigHelper. It writes "$X/2 months" only when that string is non-empty,
 * and decides whether the COVID notice is visible. initView binds the views, sets the doctor fee
 * text once, and hides the notice by default.
 */
package com.syvemex.truspertips.vh;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

@Deprecated
public class RxPriceV4ViewHolder extends CustomBaseViewHolder {
    public TextView priceView;
    public TextView doctorPriceView;

    public TextView furtherSavingView;

    /**
     * Null until one of the fitFor methods runs. The savings link puts it in a bundle.
     */
    private String rxType;

    public RxPriceV4ViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();

        priceView = findViewById(R.id.price_);
        doctorPriceView = findViewById(R.id.price_doctor_);

        furtherSavingView = findViewById(R.id.further_savings);
        furtherSavingView.getPaint().setUnderlineText(true);
        furtherSavingView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TYPE, rxType);

            IntentManager.FaceRx.viewCashbackPage(getContext(), null);
        });

        // The fee text is set once here; no fitFor method changes it.
        doctorPriceView.setText(String.format("+$%d one-time doctor visit", AppConfigHelper.getFaceRxDoctorVisitFee()));

        covidNoticeLayout = findViewById(R.id.covid_19_notice);
        covidNoticeQuestion = findViewById(R.id.covid_19_notice_question);
        covidNoticeQuestion.setOnClickListener(view -> IntentManager.Page.showCovidNoticePopup(getContext()));

        // The notice is hidden by default; fitForSkin is the only method that can show it.
        covidNoticeLayout.setVisibility(View.GONE);
    }

    /**
     * When the COVID warning flag is on, the night cream price replaces the face price and the
     * notice is shown. Example: a price of "49" shows "$49/2 months". An empty price keeps the
     * previous text.
     */
    public void fitForSkin() {
        rxType = "face-rx";
        String price = AppConfigHelper.getFaceRxPrice();
        if (AppConfigHelper.isCovid19WarningEnabled()) {
            price = AppConfigHelper.getFaceRxNightCreamPrice();
        }
        if (!TextUtils.isEmpty(price)) {
            priceView.setText(String.format("$%s/2 months", price));
        }

        covidNoticeLayout.setVisibility(AppConfigHelper.isCovid19WarningEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the spot cream price and always hides the notice.
     */
    public void fitForSpot() {
        rxType = "spot-rx";
        String price = AppConfigHelper.getSpotCreamPrice();
        if (!TextUtils.isEmpty(price)) {
            priceView.setText(String.format("$%s/2 months", price));
        }

        covidNoticeLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the neck cream price and always hides the notice.
     */
    public void fitForNeck() {
        rxType = "neck-rx";
        String price = AppConfigHelper.getNeckCreamPrice();
        if (!TextUtils.isEmpty(price)) {
            priceView.setText(String.format("$%s/2 months", price));
        }

        covidNoticeLayout.setVisibility(View.GONE);
    }

    /**
     * Declared after the methods but bound in initView; each fitFor method dereferences
     * covidNoticeLayout.
     */
    public View covidNoticeLayout;
    public View covidNoticeQuestion;
}
