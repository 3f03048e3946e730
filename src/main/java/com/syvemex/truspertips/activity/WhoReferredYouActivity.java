/*
 * Lets a newly signed-up user enter a referral code, look up who owns it and attach that person as
 * referrer before going on to the main page. A tap on Skip, or on Next with a blank code, goes
 * straight to the main page. Otherwise the code is first looked up through UserSafetyService and
 * the found name is shown; only then is a second request sent to link the code. The progress
 * spinner opened in lookUp stays up across both requests and is closed either by the lookup's
 * failure path or by the link request's onFinish.
 */
package com.syvemex.truspertips.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.ReferralUser;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shown once after sign-up: the new user may enter the referral code of the muse who referred
 * her. The code is looked up, its owner shown and linked as the referrer; then (or on Skip) the
 * main page opens.
 */
public class WhoReferredYouActivity extends BasicActivity implements View.OnClickListener {

    private EditText codeView;
    private TextView referrerView;
    private View nextView;
    private View skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_referred_you);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        codeView = (EditText) findViewById(R.id.referral_code);
        referrerView = (TextView) findViewById(R.id.referrer);
        nextView = findViewById(R.id.next);
        skipView = findViewById(R.id.skip);
    }

    @Override
    protected void initData() {
        title.setText(R.string.who_referred_you_title);
    }

    @Override
    protected void setEvent() {
        nextView.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == skipView) {
            toMainPage();
        } else if (v == nextView) {
            // Trimmed so that a code made only of spaces counts as empty and skips the lookup
            // instead of sending a blank query.
            String code = codeView.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                toMainPage();
            } else {
                lookUp(code);
            }
        }
    }

    private void lookUp(final String code) {
        // This spinner is closed in onFailed below or in linkReferrer's onFinish, so it covers the
        // lookup and the link as one operation.
        TrusperUtils.showEmptyProgress(this);
        UserSafetyService.getInstance().getUserByReferralCode(code, new BasicUIHttpResponseHandler(this, new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                // Any other body type leaves the page as it is, and no link request is made.
                if (body instanceof ReferralUser) {
                    ReferralUser user = (ReferralUser) body;
                    // A missing first or last name becomes an empty string, and trim drops the
                    // spare space: first name "Ana" with no last name gives "Ana", not "Ana ".
                    String name = String.format("%s %s", TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName(),
                            TextUtils.isEmpty(user.getLastName()) ? "" : user.getLastName()).trim();
                    referrerView.setText(getString(R.string.who_referred_you_found, name));
                    referrerView.setVisibility(View.VISIBLE);
                    // Linking starts only after the code has resolved to a user, so a code that
                    // matches no one is never linked.
                    linkReferrer(code);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object body) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog(getString(R.string.who_referred_you_not_found), WhoReferredYouActivity.this);
            }
        });
    }

    private void linkReferrer(String code) {
        UserSafetyService.getInstance().linkAReferrer(code, new BasicUIHttpResponseHandler(this, new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object body) {
                // The main page opens only once linking succeeded; if linking fails, the user
                // stays here with the found name still shown.
                toMainPage();
            }

            @Override
            public void onFinish(HttpResponseResult result, Object body) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    private void toMainPage() {
        // Because this page is finished right after the main page starts, Back does not return to
        // it.
        startActivity(IntentManager.MainPage.generateRestartMainIntent(this));
        finish();
    }
}
