/*
 * Receives Firebase Cloud Messaging callbacks: a new registration token is logged and passed to
 * TaGoogleUtils.sendRegistrationId, and each incoming message is either queued for
 * GcmIntentService or shown as a local notification. Messages with a data payload always go to the
 * queue; only those with no data but a notification part are displayed here, and messages with
 * neither are just logged.
 */
package com.syvemex.truspertips.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TaGoogleUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "CustomFirebaseMessagingService";

    /**
     * Called by FCM whenever the token is issued or rotated, so forwarding it here keeps the
     * server copy current.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Get updated InstanceID tokenString.
        LogUtils.d(TAG, "get Firebase instance id: " + token);
        TaGoogleUtils.sendRegistrationId(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Data messages go to the work queue; plain notification messages are shown directly
        LogUtils.d(TAG, "Message data: " + TrusperUtils.dumpBundle(remoteMessage.toIntent().getExtras()));
        LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
        // A message carrying both data and a notification takes this branch, so its notification
        // part is not shown by this class.
        if (data.size() > 0) {
            GcmIntentService.enqueueWork(this, remoteMessage.toIntent());
        } else if (notification != null){
            sendNotification(notification);
            LogUtils.d(TAG, String.format("Message Notification Title: %s, Body: %s", notification.getTitle(), notification.getBody()));
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
    /**
     * Create and show a simple notification containing the received message.
     *
     * @param notification message received.
     */
    protected void sendNotification(RemoteMessage.Notification notification) {
        String text = notification.getBody();
        String title = notification.getTitle();
        String clickAct = notification.getClickAction();

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "1";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Musely Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Musely Description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.push_notification_icon)
                .setTicker("Musely")
                .setWhen(0)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        notificationManager.notify(1, notificationBuilder.build());
    }
}
