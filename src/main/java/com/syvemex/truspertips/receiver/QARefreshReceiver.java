/*
 * Passes every non-null broadcast, together with its action, to onQAChanged, an empty hook for
 * subclasses to act on.
 */
package com.syvemex.truspertips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "REFRESH_QA" (local broadcast after a product question or answer changes); the product
 * id (Constants.INTENT_PRODUCT_ID) stays in the intent for the subclass to match.
 */
public class QARefreshReceiver extends BroadcastReceiver {

    public static final String ACTION = "REFRESH_QA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the other receivers here, the action is not checked, so an override should
        // compare it with ACTION itself.
        if (intent != null) {
            onQAChanged(intent.getAction(), intent);
        }
    }

    protected void onQAChanged(String action, Intent intent) {
    }
}
