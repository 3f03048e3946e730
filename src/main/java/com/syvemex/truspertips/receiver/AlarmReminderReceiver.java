/*
 * Handles the alarm broadcast for skincare reminders: it reads the Reminder from the intent,
 * disables a fired one-shot reminder in persistent storage, posts a notification and opens
 * AlarmPopupActivity. Every received broadcast, whatever its action, ends with
 * AlarmUtil.refreshAlarmReminder so the next alarm gets scheduled. The notification wording is
 * chosen from the reminder's type, with generic text when no reminder arrives.
 */
package com.syvemex.truspertips.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.AlarmPopupActivity;
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarData;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.List;

public class AlarmReminderReceiver extends BroadcastReceiver {

    /**
     * Used both as the notification id and as the channel id, so each new alarm replaces the
     * previous alarm notification.
     */
    public static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("com.syvemex.truspertips.ALARM_REMINDER".equals(intent.getAction())) {
            Reminder reminder = (Reminder)intent.getSerializableExtra("reminder");
            // A reminder inside the bundle extra wins over the top-level one; a bundle without one
            // sets reminder to null.
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                reminder = (Reminder)bundle.getSerializable("reminder");
            }

            // One-shot reminders are switched off in storage after firing; the whole list for that
            // type is written back, and the loop stops at the first uuid match. The local reminder
            // object passed on below keeps its enabled flag.
            if (reminder != null && reminder.isOnce() && reminder.isEnabled()) {
                List<Reminder> cremReminderList = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getCreamReminders(reminder.getType());
                if (cremReminderList != null) {
                    for (Reminder newReminder : cremReminderList) {
                        if (newReminder.uuid.equals(reminder.uuid)) {
                            newReminder.setEnabled(false);
                            TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).setCreamReminders(newReminder.getType(), cremReminderList);
                            break;
                        }
                    }
                }
            }

            // Runs even when reminder is null; sendAlarmNotification then posts the generic
            // Reminder title and text.
            sendAlarmNotification(context, reminder);
            Intent popIntent = new Intent(context, AlarmPopupActivity.class);
            popIntent.putExtra("reminder", reminder);
            popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(popIntent);
        }

        // So we can setup next alarm
        AlarmUtil.refreshAlarmReminder();
    }

    /**
     * Builds and posts the alarm notification; tapping it opens AlarmPopupActivity with cancel set
     * to true and the reminder, if there is one.
     */
    protected void sendAlarmNotification(Context context, Reminder reminder) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources resources = context.getResources();

        //Prepare intent for popup activity
        Intent intent = new Intent(context, AlarmPopupActivity.class);
        intent.putExtra("cancel", true);
        if (reminder != null) {
            intent.putExtra("reminder", reminder);
        }
        // Request code 0 means all reminders share one PendingIntent, so its extras
        // are replaced with those of the latest reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, AlarmUtil.immutableFlag() | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = String.valueOf(NOTIFICATION_ID);
        // Channels exist only from Android O; calling createNotificationChannel again with the
        // same id does not change the importance or vibration already set for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Musely Reminder", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Musely Description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // These defaults cover a null reminder; the type-specific branch below overrides title and
        // text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setTicker("Alarm")
                .setWhen(0)
                .setContentTitle("Reminder")
                .setContentText("Time to apply!")
                .setAutoCancel(true);
        if (reminder != null) {
            // An empty or null type title becomes Cream, giving the title Cream Reminder.
            String typeTitle = MuselyHelper.getENurseRxTypeTitle(context, reminder.getType());
            if (TextUtils.isEmpty(typeTitle)) {
                typeTitle = "Cream";
            }
            notificationBuilder.setContentTitle(String.format("%s Reminder", typeTitle));
            // Branches are tried in order and the first matching type wins; the final else uses
            // typeTitle, e.g. Time to apply your Cream! New skin is only a pump away!
            if (reminder.isNightType()) {
                notificationBuilder.setContentText(resources.getString(R.string.night_cream_reminder_desc));
                JourneyCalendarData journeyCalendarData = TaUserPreference.getInstance(context).getJourneyCalendarData();
                if (journeyCalendarData != null) {
                    // When the journey calendar has unfinished items, the night text is replaced
                    // by one that also mentions the checkup; getText keeps any styling in that
                    // resource.
                    if (journeyCalendarData.hasUnCompletedJourneyCalendar()) {
                        notificationBuilder.setContentText(resources.getText(R.string.night_cream_and_checkup_reminder_desc));
                    }
                }
            } else if (reminder.isDayType()) {
                // Day reminders ignore typeTitle and always get the title Day Cream Reminder.
                notificationBuilder.setContentTitle(String.format("%s Cream Reminder", "Day"));
                notificationBuilder.setContentText(resources.getString(R.string.day_cream_reminder_desc));
            } else if (reminder.isSpotType()) {
                notificationBuilder.setContentText(resources.getString(R.string.spot_cream_reminder_desc));
            } else if (reminder.isNeckType()) {
                notificationBuilder.setContentText(resources.getString(R.string.neck_cream_reminder_desc));
            } else if (reminder.isPeelType()) {
                notificationBuilder.setContentText(resources.getString(R.string.peel_cream_reminder_desc));
            } else if (reminder.isPrivateType()) {
                notificationBuilder.setContentText(resources.getString(R.string.private_cream_reminder_desc));
            } else {
                notificationBuilder.setContentText(String.format("Time to apply your %s! New skin is only a pump away!", typeTitle));
            }
        }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
