/*
 * Lets only the coin-earned action through and hands the coin count and display text to
 * onSeedChange, an empty hook that subclasses override.
 */
package com.syvemex.truspertips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvemex.truspertips.utils.Constants;

/**
 * Receives "FLOAT_SEED_CHANGE" (local broadcast when coins are earned): the coin amount
 * (Constants.INTENT_SEEDS) and the text to show (Constants.INTENT_TEXT); the tip or product id
 * stays in the intent for the subclass to match.
 */
public class FloatSeedChangeReceiver extends BroadcastReceiver {

    public static final String ACTION = "FLOAT_SEED_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions are dropped, so onSeedChange only ever sees this action.
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing coin extra reads as 0 and a missing text as null; the whole intent is passed
        // along so an override can read the id itself.
        onSeedChange(intent, intent.getIntExtra(Constants.INTENT_SEEDS, 0), intent.getStringExtra(Constants.INTENT_TEXT));
    }

    protected void onSeedChange(Intent intent, int seeds, String text) {
    }
}
