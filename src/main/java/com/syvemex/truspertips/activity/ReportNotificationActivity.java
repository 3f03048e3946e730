/*
 * Reports that a push notification was opened, then closes. onCreate finishes the activity right
 * after the base setup. The report is built in initData from the "auxiliaryData" extra and sent
 * through ReportService.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.business.base.ReportService;
import com.syvemex.truspertips.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Top of the page stack a push notification opens: it reports the open (app usage "u" with the
 * notification's "auxiliaryData", as LaunchActivity does) and closes at once, showing the page the
 * notification points to, which sits under it.
 */
public class ReportNotificationActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is called after super.onCreate, so the base class's setup has already run when the
        // activity is marked to close.
        finish();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        String auxiliaryData = getIntent().getStringExtra("auxiliaryData");
        // An empty or missing auxiliaryData leaves out the "ad" key, while "ut" is always sent.
        if (!TextUtils.isEmpty(auxiliaryData)) {
            params.put("ad", auxiliaryData);
        }
        params.put("ut", "u");
        LogUtils.d(TAG, "notification opened: " + auxiliaryData);
        new ReportService().reportAppUsage(params);
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
