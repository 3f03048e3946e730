/*
 * Wraps an activity so that any startActivity made through this context becomes
 * startActivityForResult with REQUEST_CODE_PIN_IT. This holds even when the caller sees only a
 * Context, and the result comes back to the activity.
 */
package com.syvemex.truspertips.utils.share;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the Pin It window to Pinterest from the activity, for a result (request 3049), so
 * ShareManager.onActivityResult can report the share.
 */
public class PinterestContextWrapper extends ContextWrapper {

    public static final int REQUEST_CODE_PIN_IT = 3049;

    private final Activity activity;

    public PinterestContextWrapper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE_PIN_IT);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // The options bundle is passed through unchanged.
        activity.startActivityForResult(intent, REQUEST_CODE_PIN_IT, options);
    }
}
