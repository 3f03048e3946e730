package com.syvemex.truspertips.activity.profile;

/**
 * The notifications page as the older main screens open it (Constants.INTENT_INDEX picks the tab).
 */
public class NewNotificationActivity extends NotificationsActivity {
}
