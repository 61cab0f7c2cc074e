/*
 * Turns each incoming push message into a system notification whose tap opens
 * AndroidXMLParsingActivity. onMessageReceived takes the text from the message data and the title
 * from its "title" entry, using a fixed title when that entry is absent, and passes both to
 * sendNotification. Every notification uses ID 0, so a new one replaces any that is still shown,
 * and the app icon badge is set to 1 rather than counted up.
 */
package com.sylavik.montesquiu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The text comes from the "titol" data entry and is null when that entry is missing.
        String body = remoteMessage.getData().get("titol");
        if(remoteMessage.getData().containsKey("title")) {

            sendNotification(remoteMessage.getData().get("title"),body);

        }else{

            sendNotification("AJUNTAMENT DEL MUNICIPI",body);
        }

    }


    private void sendNotification(String title, String messageBody) {

        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        String channelId = getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On API 26 and later, the channel created below decides sound, vibration and light, so
        // these builder settings take effect only on older versions; the vibration pattern means
        // wait 1000 ms, vibrate 1000 ms, then pause 1000 ms.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The same string serves as both ID and name; creating a channel whose ID already
            // exists does not add another, so this can run on every message.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

        }
        //Ens apugem la notificació sense comprovar si ja s'ha llegit o no
        ShortcutBadger.applyCount(getApplicationContext(), 1);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
