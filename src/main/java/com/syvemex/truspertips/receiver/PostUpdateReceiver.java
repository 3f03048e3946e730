/*
 * Unpacks a post-update broadcast into the post id and its new ThreadData and passes both to
 * updatePost, an empty hook that subclasses override.
 */
package com.syvemex.truspertips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Receives "updatePostData" (IntentManager.Page.sendUpdatePostDataBroadcast): the post id
 * (Constants.INTENT_TIP_ID) and its new data (IntentManager.IntentKey.DATA).
 */
public class PostUpdateReceiver extends BroadcastReceiver {

    public static final String ACTION = "updatePostData";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing id reads as 0.
        long mid = intent.getLongExtra(Constants.INTENT_TIP_ID, 0);
        Bundle extras = intent.getExtras();
        // The value is fetched from the extras bundle as a plain object, and the bundle itself may
        // be absent, so the type check below can turn anything unexpected into null.
        Object data = extras != null ? extras.get(IntentManager.IntentKey.DATA) : null;
        // A missing value or one of another type reaches updatePost as null, so overrides must
        // handle a null ThreadData.
        updatePost(mid, data instanceof ThreadData ? (ThreadData) data : null);
    }

    protected void updatePost(long mid, ThreadData threadData) {
    }
}
