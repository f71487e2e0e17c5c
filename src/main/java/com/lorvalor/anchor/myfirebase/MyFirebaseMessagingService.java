/*
 * Turns each incoming FCM data message into its own system notification. onMessageReceived reads
 * the title and body from the message's data map, builds a one-shot tap intent that opens
 * Messages, and posts the notification under the shared static counter, which it then advances. On
 * Android O and later it also creates the high-importance channel the notification is posted to.
 * Any exception along the way, such as a missing title or body key, is logged and no notification
 * is posted.
 */
package com.lorvalor.anchor.myfirebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvalor.anchor.Messages;
import com.lorvalor.anchor.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Used as the notification id and the request code of its one-shot intent, so each message gets
     * its own notification, which a tap on another does not use up, instead of replacing the last.
     * It is static, so all instances share it, and it starts again at 0 when the process
     * restarts.
     */
    static int count = 0;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    PendingIntent resultPendingIntent = null;
    String message = null;
    String id = null;
    String title = null;

    public MyFirebaseMessagingService(){
        super();

    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> params = message.getData();

        try {
            // params.get returns null for an absent key, so a data message without "title" or
            // "body" throws here and lands in the catch below.
            title = params.get("title").toString();
            // The parameter named message hides the field, so this. is needed to store the body in
            // the field.
            this.message = params.get("body").toString();

            Intent resultIntent = new Intent(this, Messages.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_turn_notifications);
            mBuilder.setContentTitle(title).setContentText(this.message).setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(resultPendingIntent);

            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; calling createNotificationChannel again with the
            // same id on each message does not change the settings of a channel that already
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Posting under count before advancing it gives the first message id 0, the next id 1,
            // and so on, matching the request code used for its tap intent.
            mNotificationManager.notify(count, mBuilder.build());
            count++;
        } catch (Exception e){

            Log.d("FCM_ERROR", e.getMessage());
        }

    }
}
