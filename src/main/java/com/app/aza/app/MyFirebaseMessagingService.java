/*
 * Every data entry is copied as a string extra onto both intents. The message's id picks the
 * notification slot, and on Android O and later a high-importance channel is created before
 * notifying.
 */
package com.app.aza.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.aza.R;
import com.app.aza.activity.GMapActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * A push becomes the local broadcast "pushNotification" and a notification that opens
 * GMapActivity, both carrying its data as extras; a new token becomes "registrationComplete".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Only a local broadcast is sent; the token reaches nothing unless a receiver in this
        // process is registered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete").putExtra("token", token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent push = new Intent("pushNotification");
        // Built before the loop, so data entries are added on top of whatever
        // makeNotificationIntent sets, and a data key with the same name overwrites it.
        Intent open = GMapActivity.makeNotificationIntent(this, data.get("message"));
        for (Map.Entry<String, String> entry : data.entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
            open.putExtra(entry.getKey(), entry.getValue());
        }
        // GMapActivity reads "done" as a boolean
        open.putExtra("done", Boolean.parseBoolean(data.get("done")));
        LocalBroadcastManager.getInstance(this).sendBroadcast(push);

        String id = data.get("id");
        // Only ids of 1 to 9 digits are used, and those always fit in an int: "42" gives 42.
        // "abc", a missing id or a 10-digit id all give 0, so those messages share one slot and
        // replace each other.
        int notificationId = id != null && id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating the channel again on each message does not
        // reset an importance already set for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("aza", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        // The notification id doubles as the PendingIntent request code. With FLAG_UPDATE_CURRENT,
        // a later message with the same id replaces the earlier one's extras.
        manager.notify(notificationId, new NotificationCompat.Builder(this, "aza")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, notificationId, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
