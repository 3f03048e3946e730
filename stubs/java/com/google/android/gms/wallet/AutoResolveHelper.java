// Stand-in for the Google Pay API (play-services-wallet): hands a finished task's outcome to the
// activity's onActivityResult: RESULT_OK with the payment data, or RESULT_ERROR with the status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private static final String TAG = "AutoResolveHelper";
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";
    private static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.common.api.AutoResolveHelper.statusMessage";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(completed -> {
            Intent data = new Intent();
            int resultCode;
            if (completed.isSuccessful() && completed.getResult() != null) {
                completed.getResult().putIntoIntent(data);
                resultCode = Activity.RESULT_OK;
            } else {
                Exception e = completed.getException();
                // This stub starts no resolution: Play Services would launch one for a
                // ResolvableApiException, while here every failure goes back as RESULT_ERROR.
                Status status = e instanceof ApiException ? ((ApiException) e).getStatus()
                        : new Status(CommonStatusCodes.INTERNAL_ERROR, e != null ? e.getMessage() : null);
                // The status is stored as a code extra and a message extra, not as the parcelled
                // Status that Play Services puts in, so only getStatusFromIntent here can read it
                // back.
                data.putExtra(EXTRA_STATUS, status.getStatusCode());
                data.putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
                resultCode = RESULT_ERROR;
            }
            final int code = resultCode;
            new Handler(Looper.getMainLooper()).post(() -> deliver(activity, requestCode, code, data));
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "could not deliver the payment result", e);
        }
    }
}
