/*
 * Unpacks a posted-comment broadcast into typed values and hands them to one hook. The base hook
 * does nothing, so a subclass must override addTipComment to react.
 */
package com.syvemex.truspertips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.Constants;

import org.json.JSONObject;

/**
 * Receives "ADD_TIP_COMMENT" (local broadcast from TipsService once a comment is posted): the tip
 * id (Constants.INTENT_TIP_ID), the new comment id ("commentId") and the comment JSON
 * (Constants.INTENT_DATA). Subclasses handle it in addTipComment.
 */
public class AddTipCommentsReceiver extends BroadcastReceiver {

    public static final String ACTION = "ADD_TIP_COMMENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, so the receiver can be registered with a
        // broader filter.
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing id arrives as 0, so subclasses must treat 0 as unknown.
        long tipID = intent.getLongExtra(Constants.INTENT_TIP_ID, 0);
        long messageID = intent.getLongExtra("commentId", 0);
        MessageData messageData = null;
        String json = intent.getStringExtra(Constants.INTENT_DATA);
        if (!TextUtils.isEmpty(json)) {
            // Catching Exception covers both JSON syntax errors and failures in MessageData's
            // constructor, so a bad payload still reaches the hook, with null.
            try {
                messageData = new MessageData(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addTipComment(intent, tipID, messageID, messageData);
    }

    /**
     * @param messageData the posted comment, or null when its JSON is missing or bad
     */
    protected void addTipComment(Intent intent, long tipID, long messageID, MessageData messageData) {
    }
}
