/*
 * Shows a landing screen for someone who arrived through a referral code. It fills in the cashback
 * offer from app config and, when a code was passed in, looks up the referring user so the
 * headline can name them. The referral code is read and the layout set before super.onCreate, so
 * both are in place before the base class continues its setup. initView must run before initData,
 * because initData writes into the text views that initView looks up. Every clickable view simply
 * closes the screen.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.ReferralUser;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

public class ReferralNewUserActivity extends BasicActivity implements View.OnClickListener {
    private TextView invitedTV;
    private TextView signupText;
    private TextView cashbackValue;

    private String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken from the launching intent; it may be null or empty, in which case no lookup is
        // made in initData.
        referralCode = getIntent().getStringExtra("referralCode");
        setContentView(R.layout.activity_referral_new_user);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        invitedTV = (TextView) findViewById(R.id.invited_text);
        findViewById(R.id.comment_title_left).setOnClickListener(this);
        findViewById(R.id.comment_title_right_text).setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);

        cashbackValue = (TextView) findViewById(R.id.cash_back_info);
        signupText = (TextView) findViewById(R.id.sign_up_text);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void initData() {
        // Example: a config percentage of 10 gives "10%" for the sign-up line, then "10%
        // Cashback", which is highlighted in white inside "Get 10% Cashback on\nall purchases.".
        String discount = AppConfigHelper.getMembershipPurchaseBackPercentage() + "%";
        signupText.setText(getResources().getString(R.string.sign_up_now_to_get_back_on_your_first_order, discount));

        discount += " Cashback";
        cashbackValue.setText(TrusperUtils.highlightText(null, String.format("Get %s on\nall purchases.", discount), discount, getResources().getColor(R.color.white), TypefaceFactory.getNormalSemiBoldType(getContext())));

        // Without a code the invited text keeps whatever the layout defines, and no request is
        // sent.
        if (!TextUtils.isEmpty(referralCode)) {
            UserSafetyService.getInstance().getUserByReferralCode(referralCode, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {

                @Override
                public void onSucceed(HttpResponseResult result, Object body) {
                    // Only a ReferralUser body changes the headline; any other body type is
                    // ignored silently.
                    if (body instanceof ReferralUser) {
                        ReferralUser user = (ReferralUser) body;
                        // Missing names become empty strings, so a user with only a first name
                        // gets a trailing space, and the name highlight below searches for that
                        // exact padded string.
                        String name = String.format("%s %s", TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName(), TextUtils.isEmpty(user.getLastName()) ? "" : user.getLastName());
                        String invitedText = String.format("%s invited you\nto musely!", name);
                        Resources resources = getResources();
                        // The first pass colours "muse" (the start of "musely") green. The second
                        // pass reuses the same spannable to add black semi-bold on the name, so
                        // both spans end up on one string.
                        SpannableString ssb = TrusperUtils.highlightText(null, invitedText, "muse", resources.getColor(R.color.musely_green), TypefaceFactory.getNormalSemiBoldType(getContext()));
                        ssb = TrusperUtils.highlightText(ssb, invitedText, name, resources.getColor(R.color.black), TypefaceFactory.getNormalSemiBoldType(getContext()));
                        invitedTV.setText(ssb);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
