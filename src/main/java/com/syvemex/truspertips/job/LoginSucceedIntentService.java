/*
 * Runs login follow-up work through JobIntentService. enqueueWork queues an Intent under this
 * class's fixed job id. onHandleWork then runs it in the background and requests the start-up
 * data, with the app version and locale, only when the boolean "fetch" extra is true. Without that
 * extra the work does nothing.
 */
package com.syvemex.truspertips.job;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.syvemex.truspertips.business.base.InitializationService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Work to do in the background once a login succeeded. With the "fetch" extra it fetches the
 * start-up data again, so the stored config, topics and user info belong to the new account.
 * Needs a manifest entry with android.permission.BIND_JOB_SERVICE.
 */
public class LoginSucceedIntentService extends JobIntentService {

    private static final String TAG = "LoginSucceedIntentService";
    /**
     * JobIntentService needs the same job id on every enqueue for this class, so this value must
     * stay fixed.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LoginSucceedIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent.getBooleanExtra("fetch", false)) {
            LogUtils.d(TAG, "fetch start-up data after login");
            Map<String, String> param = new HashMap<>();
            param.put("v", Constants.APP_VERSION);
            param.put("ltz", Constants.LOCALE);
            InitializationService.getInstance().getInitData(param);
        }
    }
}
