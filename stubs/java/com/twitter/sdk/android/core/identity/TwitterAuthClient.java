// Stand-in for Twitter Kit: Twitter sign-in is not available here; authorize reports that at once.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int DEFAULT_REQUEST_CODE = 140;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (callback != null) {
            callback.failure(new TwitterException("Twitter sign-in is not available"));
        }
    }

    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
