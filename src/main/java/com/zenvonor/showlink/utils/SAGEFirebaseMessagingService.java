/*
 * Turns pushed Firebase messages that carry a notification body into system notifications. Each
 * new push token goes to SAGEFirebaseInstanceIDService, which stores it and sends the
 * registrationComplete broadcast. The notification method is public and static and takes any
 * context, so code outside this service can post the same kind of notification.
 */
package com.zenvonor.showlink.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvonor.showlink.R;

/**
 * Shows pushed messages as notifications and keeps each new push token.
 */
public class SAGEFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "showlink_messages";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, and a notification without a body is
        // skipped too; neither posts anything.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null && notification.getBody() != null) {
            createNotificationChannelAndShowNotification(this, notification.getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        SAGEFirebaseInstanceIDService.setRegistrationId(this, token);
    }

    public static void createNotificationChannelAndShowNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26). Creating a channel whose id already exists
        // updates its name and importance rather than adding a second one, so this can run for
        // every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_showlink_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true);
        // Each message gets its own notification.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
