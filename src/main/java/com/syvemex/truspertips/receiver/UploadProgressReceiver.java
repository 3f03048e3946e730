/*
 * Turns an upload-progress broadcast's fractional progress into a whole percentage and passes it,
 * with the upload's tag, to onProgressChanged, which by default only logs it.
 */
package com.syvemex.truspertips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvemex.truspertips.utils.LogUtils;

/**
 * Receives "UPLOAD_TIP_PROGRESS" (local broadcast from TipsService while a tip uploads): the
 * upload's tag ("tag") and its progress as a fraction from 0 to 1 ("progress"), handed on as a
 * percentage.
 */
public class UploadProgressReceiver extends BroadcastReceiver {

    public static final String ACTION = "UPLOAD_TIP_PROGRESS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing progress extra reads as 0.0.
        double total = intent.getDoubleExtra("progress", 0);
        // Rounds to the nearest whole percent: 0.456 becomes 45.6, which rounds to 46. Values
        // outside 0 to 1 are passed on as they are.
        onProgressChanged(intent.getStringExtra("tag"), (int) Math.round(total * 100));
    }

    /**
     * Subclasses override this to update their screen; the default only writes a debug log line.
     */
    protected void onProgressChanged(String tag, int progress) {
        LogUtils.d("UploadProgressReceiver", tag + ": " + progress + "%");
    }
}
