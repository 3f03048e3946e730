/*
 * Adds start-up actions and the social buttons to the inherited email login page. initData runs
 * the base setup, then opens the other-options list or follows the autoLogin code. setEvent points
 * both social buttons at socialLogin, which only shows a toast and leaves the email form open.
 */
package com.syvemex.truspertips.activity.login;

import android.content.Intent;

import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The login page with every option: EmailLoginPopupActivity's email form plus the other ways in.
 * "autoLogin" starts one of them at once: "m" the mobile sign-up, "f" Facebook, "g" Google;
 * "other" opens the list of other options. No Facebook or Google sign-in service is connected in
 * this build, so those two say so and leave the email form.
 */
public class LoginPopupActivity extends EmailLoginPopupActivity {

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().getBooleanExtra("other", false)) {
            toggleOtherLoginOptions(true);
        }
        String autoLogin = getIntent().getStringExtra("autoLogin");
        // Codes are matched without case, so "M" also works; missing or unknown codes do nothing.
        if ("m".equalsIgnoreCase(autoLogin)) {
            // popupMode is passed on, and finishing here means going back from sign-up skips this
            // page.
            startActivity(new Intent(getActivity(), MobileSignUpActivity.class).putExtra("popup", popupMode));
            finish();
        } else if ("f".equalsIgnoreCase(autoLogin) || "g".equalsIgnoreCase(autoLogin)) {
            // The page stays open after the toast, so the user can log in by email.
            socialLogin(autoLogin);
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        loginFBButton.setOnClickListener(v -> socialLogin("f"));
        loginGoogleButton.setOnClickListener(v -> socialLogin("g"));
    }

    private void socialLogin(String type) {
        String service = "f".equalsIgnoreCase(type) ? "Facebook" : "Google";
        TrusperUtils.showToast(service + " sign-in is not available. Please log in with your email.");
    }
}
