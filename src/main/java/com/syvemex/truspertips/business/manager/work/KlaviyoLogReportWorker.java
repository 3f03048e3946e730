/*
 * Drains the queued reports, fills in a missing email, resends each one and saves back the ones
 * that could not be sent. start enqueues one unique request that needs a connected network.
 * WorkManager then calls doWork on its background thread, so the blocking sends are allowed there.
 * doWork takes the items through pollLogs and writes the failures back with saveLog only after the
 * loop ends.
 */
package com.syvemex.truspertips.business.manager.work;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.storage.TaLogReportPreference;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Resends the Klaviyo reports queued in TaLogReportPreference once a network is there. Reports
 * queued without an email get the login email, if there is one by now; those still without an
 * email, and those that fail again, go back to the queue.
 */
public class KlaviyoLogReportWorker extends Worker {

    private static final String TAG = "KlaviyoLogReportWorker";
    private static final String WORK_NAME = "KlaviyoLogReport";

    public KlaviyoLogReportWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(Context context) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(KlaviyoLogReportWorker.class)
                    .setConstraints(constraints)
                    .build();
            // With KEEP, a start call made while the named request is still pending or running is
            // ignored, so repeated calls never stack duplicate workers.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
        } catch (Exception e) {
            // WorkManager not initialised (e.g. in a bare test host): the queue waits for the next start
            LogUtils.w(TAG, "start: " + e);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        List<TaLogReportPreference.LogItem> logs = TaLogReportPreference.getInstance().pollLogs();
        List<TaLogReportPreference.LogItem> failed = new ArrayList<>();
        // The email is read once per run; an item that has no email can only be sent if this value
        // is not empty.
        String email = TrusperUtils.getUserInfo(ChajiApplication.getInstance()).getLoginEmail();
        for (TaLogReportPreference.LogItem log : logs) {
            Map data = log.data;
            // An item with no data map is skipped and, unlike a failure, is not saved back.
            if (data == null) {
                continue;
            }
            if (!hasEmail(data)) {
                if (TextUtils.isEmpty(email)) {
                    failed.add(log);
                    continue;
                }
                // This writes into log.data itself, so if the send fails, the item that is queued
                // again already carries the email.
                addEmail(data, email);
            }
            try {
                // An unsuccessful response counts as a failure, just like a thrown exception.
                if (!ApiFactory.getKlaviyoApi().track(ApiServiceHelper.map2Base64(data)).execute().isSuccessful()) {
                    failed.add(log);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "resend failed: " + e);
                failed.add(log);
            }
        }
        // Each failure is saved again with its original type, so an item that keeps failing
        // returns to the queue on every run.
        for (TaLogReportPreference.LogItem log : failed) {
            TaLogReportPreference.getInstance().saveLog(log.type, log.data);
        }
        // The worker reports success even when items failed, so WorkManager neither retries nor
        // backs off; the saved items wait for the next start call.
        return Result.success();
    }

    /**
     * Returns true only when customer_properties is a map with a non-null $email; an empty string
     * still counts as an email.
     */
    private static boolean hasEmail(Map data) {
        Object props = data.get("customer_properties");
        return props instanceof Map && ((Map) props).get("$email") != null;
    }

    @SuppressWarnings("unchecked")
    private static void addEmail(Map data, String email) {
        // A missing or non-map customer_properties is replaced with a new HashMap, so any other
        // value stored there is overwritten.
        Object props = data.get("customer_properties");
        if (!(props instanceof Map)) {
            props = new java.util.HashMap();
            data.put("customer_properties", props);
        }
        ((Map) props).put("$email", email);
    }
}
