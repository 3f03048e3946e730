/*
 * Process-wide state for code without a context of its own. onCreate stores the instance, reads
 * the display size once, creates the BuildEnvironmentManager and registers a connectivity receiver
 * that only logs the network state. closeReciver undoes that registration.
 */
package com.syvemex.truspertips;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The application class named by the manifest. It keeps the one instance for the code that has no
 * context of its own, the screen size, and the values handed between screens (tempTipTitle,
 * tempData, postMessage). Start-up does no network work.
 */
public class ChajiApplication extends Application {

    private static final String TAG = "ChajiApplication";

    /**
     * Null until onCreate runs; getInstance and getContext both return it.
     */
    private static ChajiApplication instance;

    /** Title typed on a page that was left for the login; the add-tip page picks it up once. */
    public static String tempTipTitle = "";
    /** Any value handed to the next page instead of an intent extra; the reader clears it. */
    public static Object tempData;

    /** The post waiting for the upload service. */
    public MessageData postMessage;

    public int windowsWidth;
    public int windowsHeight;
    /**
     * These fields keep their defaults until initWindowSize fills them in onCreate. They are read
     * once, so a later rotation does not update them.
     */
    public float windowsDensity = 1f;

    private BroadcastReceiver networkReceiver;

    public static ChajiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code called further down that uses getInstance already
        // sees it.
        instance = this;
        initWindowSize();
        // Reads the environment setting once, so the first API call finds it ready.
        BuildEnvironmentManager.getInstance();
        registerNetworkReceiver();
        LogUtils.d(TAG, "started, env: " + BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment());
    }

    private void initWindowSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        windowsWidth = metrics.widthPixels;
        windowsHeight = metrics.heightPixels;
        windowsDensity = metrics.density;
    }

    private void registerNetworkReceiver() {
        // The receiver only logs whether the device is connected; it triggers no other work.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d(TAG, "network connected: " + TrusperUtils.isNetworkConnected(context));
            }
        };
        try {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // A failed registration leaves the field null, so closeReciver skips it.
            networkReceiver = null;
        }
    }

    /**
     * Unregisters the receivers the application registered at start-up.
     */
    public void closeReciver() {
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                LogUtils.w(TAG, "closeReciver: " + e.getMessage());
            }
            // Cleared, so a second call does nothing.
            networkReceiver = null;
        }
    }
}
