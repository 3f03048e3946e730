package com.syvemex.truspertips.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.setting.PushNotificationsSettingFragment;
import com.syvemex.truspertips.utils.Constants;

/**
 * Push notification settings: hosts PushNotificationsSettingFragment.
 */
public class PushNotifysSettingActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", PushNotificationsSettingFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(pageTitle) && titleBar != null && titleBar.title != null) {
            titleBar.title.setText(pageTitle);
        }
    }
}
