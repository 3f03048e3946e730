/*
 * Opens the push notification settings by naming PushNotificationsSettingFragment as the fragment
 * FragmentHostActivity shows.
 */
package com.syvemex.truspertips.activity.setting;

import com.syvemex.truspertips.activity.FragmentHostActivity;
import com.syvemex.truspertips.activity.setting.PushNotificationsSettingFragment;

/**
 * Push notification settings: hosts PushNotificationsSettingFragment.
 */
public class PushNotifysSettingActivity extends FragmentHostActivity {

    @Override
    protected Class<?> fragmentClass() {
        return PushNotificationsSettingFragment.class;
    }
}
