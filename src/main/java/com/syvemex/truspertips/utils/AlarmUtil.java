/*
 * Schedules a single exact wake-up alarm that broadcasts to AlarmReminderReceiver for the earliest
 * enabled reminder gathered from stored preference lists. Scheduling and cancelling build the same
 * intent (same receiver, action and request code 0), so both address one PendingIntent: a new
 * schedule replaces the previous alarm and cancel removes it. refreshAlarmReminder ties this
 * together by picking the next reminder and scheduling it, or cancelling when none is enabled.
 */
package com.syvemex.truspertips.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.receiver.AlarmReminderReceiver;
import com.syvemex.truspertips.storage.TaPersistentPreferences;

import java.util.ArrayList;
import java.util.List;

public class AlarmUtil {

    private static final String TAG = "AlarmUtil";

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) ChajiApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    public static void setOnceAlarmTimer(Context context, long triggerAtMillis, Reminder reminder) {
        AlarmManager alarmManager = getAlarmManager();
        Intent intent = new Intent(context, AlarmReminderReceiver.class);
        intent.setAction("com.syvemex.truspertips.ALARM_REMINDER");
        // The reminder is serialized under "reminder" inside a Bundle stored as the "bundle"
        // extra; the receiver must read the same two keys.
        if (reminder != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("reminder", reminder);
            intent.putExtra("bundle", bundle);
        }
        // Extras are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT replaces the
        // stored reminder on the existing PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        // API 23+ uses setExactAndAllowWhileIdle so the alarm fires during Doze; API 19 to 22
        // needs setExact for exact timing; older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /** Android 12 (SDK 31) and later need each PendingIntent to say whether it is mutable. */
    public static int immutableFlag() {
        // Returns 0 below Android 12, so OR-ing it into the flags changes nothing there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static void cancelAlarmTimer(Context context) {
        Intent intent = new Intent(context, AlarmReminderReceiver.class);
        intent.setAction("com.syvemex.truspertips.ALARM_REMINDER");
        // Must match the scheduling intent in receiver, action and request code for cancel to find
        // the alarm; with FLAG_UPDATE_CURRENT a PendingIntent is created if none exists, so cancel
        // always has one to pass.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        try {
            getAlarmManager().cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips disabled reminders and keeps the earliest next time; the strict comparison keeps the
     * earlier list entry on ties. Example: A at 1000, B at 900, C at 900 gives B. A null or empty
     * list, or one with no enabled reminder, yields null.
     */
    public static Reminder getNextValidReminder(List<Reminder> reminders) {
        Reminder valid = null;
        if (reminders != null && !reminders.isEmpty()) {
            for (Reminder reminder : reminders) {
                if (reminder.isEnabled()) {
                    if (valid == null) {
                        valid = reminder;
                    } else {
                        if (valid.getNextValidTimeInMillis() > reminder.getNextValidTimeInMillis()) {
                            valid = reminder;
                        }
                    }
                }
            }
        }

        LogUtils.d(TAG, "getNextValidReminder: " + valid);
        return valid;
    }

    /**
     * Gathers every stored reminder category into one list; list order matters only for breaking
     * ties. Each getter must return a non-null list, since addAll throws on null.
     */
    public static Reminder getNextValidReminder() {
        List<Reminder> reminders = new ArrayList<>();
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getNightCreamReminders());
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getDayCreamReminders());
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getSpotCreamReminders());
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getNeckCreamReminders());
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getSpotPeelReminders());
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getPrivateCreamReminders());
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getCreamReminders("rosacea"));
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getCreamReminders("hair"));
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getCreamReminders("rosaceapill"));
        reminders.addAll(TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getCreamReminders("hairpill"));

        return getNextValidReminder(reminders);
    }

    /**
     * Leaves at most one pending alarm: either rescheduled to the earliest enabled reminder or
     * cancelled when none remains.
     */
    public static void refreshAlarmReminder() {
        Context context = ChajiApplication.getInstance();
        Reminder nextReminder = AlarmUtil.getNextValidReminder();
        if (nextReminder == null) {
            AlarmUtil.cancelAlarmTimer(context);
        } else {
            AlarmUtil.setOnceAlarmTimer(context, nextReminder.getNextValidTimeInMillis(), nextReminder);
        }
    }
}
