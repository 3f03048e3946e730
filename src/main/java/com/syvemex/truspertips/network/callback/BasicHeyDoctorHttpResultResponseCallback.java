/*
 * Adds TeaDoctor token renewal to the shared HTTP result callback, while the original failure
 * still takes the normal path. parseResponse decides for each response whether the 401 branch
 * applies and records that choice in handled401. A nested login callback stores the new token and
 * reruns the captured retry. showLoginPopup is the fallback, and it needs a live BasicActivity.
 */
package com.syvemex.truspertips.network.callback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.Collections;

import retrofit2.Response;

/**
 * Callback for TeaDoctor requests. A 401 means the TeaDoctor token is missing or expired: with a
 * retry runnable, handled401 is set and the 401 still ends in onFailed (callers skip their error
 * UI on it), while the token is fetched again with the app's session token and the retry runs the
 * request again; when that login fails, the TeaDoctor login popup is shown (its cancel button
 * follows setCancelable) and the retry runs after it succeeds. Without a retry a 401 is a plain
 * failure.
 */
public class BasicHeyDoctorHttpResultResponseCallback extends BasicHttpResultResponseCallback<Object> {

    private static final String TAG = "BasicHeyDoctorCallback";

    /**
     * Null turns the 401 handling off. The value is copied when a 401 arrives, so the retry that
     * runs later is the one that was set at that moment.
     */
    protected Runnable retryRunnable;
    /** True when the 401 reported to onFailed is taken care of here (login again, then retry). */
    public boolean handled401;
    /**
     * The default is true. It is read only when the popup is built, so setting it after the
     * request is sent still takes effect.
     */
    protected boolean cancelable = true;

    public BasicHeyDoctorHttpResultResponseCallback(Activity activity, Runnable retryRunnable) {
        super(activity);
        this.retryRunnable = retryRunnable;
    }

    public BasicHeyDoctorHttpResultResponseCallback(Fragment fragment, Runnable retryRunnable) {
        super(fragment);
        this.retryRunnable = retryRunnable;
    }

    /** Whether the login popup shown for a 401 may be cancelled. */
    public BasicHeyDoctorHttpResultResponseCallback setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    protected void parseResponse(final Response<MarketPlaceHttpResponseResult> response) {
        // All three checks are needed. Without a retry there is nothing to rerun, and without the
        // app session token there is nothing to log in with, so either case falls through to the
        // plain failure below.
        if (response.code() == 401 && retryRunnable != null && !TextUtils.isEmpty(SystemApi.TOKEN_STR)) {
            final Runnable retry = retryRunnable;
            handled401 = true;
            LogUtils.d(TAG, "TeaDoctor token refused, logging in again");
            // The refused token is cleared before logging in again, so a failed login leaves no
            // stale token stored.
            TaUserPreference.getInstance(ChajiApplication.getInstance()).setTeaDoctorToken("");
            ApiFactory.getTeaDoctorApi().login(ApiServiceHelper.createTextBody(SystemApi.TOKEN_STR), Collections.<String, String>emptyMap())
                    .enqueue(new HttpResultResponseCallback() {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object data) {
                            // Only a non-empty string counts as a new token. Any other payload,
                            // even on a successful reply, falls back to the popup.
                            if (data instanceof String && !TextUtils.isEmpty((String) data)) {
                                TaUserPreference.getInstance(ChajiApplication.getInstance()).setTeaDoctorToken((String) data);
                                // The new token is kept even when this callback's screen is no
                                // longer valid, but the retry is then skipped.
                                if (BasicHeyDoctorHttpResultResponseCallback.this.isValid()) {
                                    retry.run();
                                }
                            } else {
                                showLoginPopup(retry);
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseResult result, Object data) {
                            showLoginPopup(retry);
                        }
                    });
            // The 401 is still passed on, so onFailed runs with handled401 already true, and the
            // login finishes later, asynchronously.
            super.parseResponse(response);
            return;
        }
        // It is reset on every other response, so a reused callback does not report an earlier 401
        // as handled.
        handled401 = false;
        super.parseResponse(response);
    }

    private void showLoginPopup(Runnable retry) {
        // Falls back to the fragment's host activity, which is null once the fragment is detached.
        Activity activity = mActivity != null ? mActivity : (mFragment != null ? mFragment.getActivity() : null);
        if (!(activity instanceof BasicActivity) || !isValid()) {
            LogUtils.w(TAG, "TeaDoctor login failed, no screen to ask for it");
            return;
        }
        Bundle extra = new Bundle();
        extra.putBoolean("cancelable", cancelable);
        // The cancel flag reaches the popup through the LoginRunnable's extra bundle under
        // "cancelable".
        MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) activity, -1, new LoginRunnable(retry).setExtra(extra), null);
    }
}
