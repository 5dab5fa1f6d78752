/*
 * Saves each new push token under the FCM token preference key. For each message, it copies four
 * data fields into one event intent. That intent serves twice: as the extras of a notification
 * that opens the main activity, and as a local broadcast sent last. On Android 8 and later, the
 * channel is created before posting.
 */
package com.melvabex.orderalert.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.activities.MainActivity;
import com.melvabex.orderalert.library.activities.AMainActivity;
import com.melvabex.orderalert.library.utils.PreferenceManager;

import java.util.Map;

/**
 * Receives pushes: keeps a new FCM token, and turns an order event into a system notification
 * that opens the stream (and then the order) and a broadcast to the screen that is open.
 */
public class OrderAlertMessagingService extends FirebaseMessagingService {

    private static final String TAG = "OA Messaging";

    @Override
    public void onNewToken(@NonNull String token) {
        PreferenceManager.getAppDefaultPreferences(this)
                .edit()
                .putString(getString(R.string.pk_fcm_token), token)
                .apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Order event: " + data);

        Intent event = new Intent(AMainActivity.ACTION_ORDER_EVENT);
        // A key missing from the data map is still put, with a null value, so receivers find the
        // key but no text.
        for (String key : new String[]{AMainActivity.EXTRA_TYPE, AMainActivity.EXTRA_TITLE,
                AMainActivity.EXTRA_MESSAGE, AMainActivity.EXTRA_ORDER_ID})
            event.putExtra(key, data.get(key));

        // A request code per event keeps the extras of earlier notifications intact.
        int id = (int) System.currentTimeMillis();
        // NEW_TASK is needed because a service has no task of its own. CLEAR_TOP removes any
        // activities stacked above an existing main activity.
        Intent open = new Intent(this, MainActivity.class).putExtras(event)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 and later require a mutability flag on pending intents, and IMMUTABLE
        // satisfies that.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.notification_channel_id);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists only updates its name, so this can run for
        // every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));

        // Reusing the request code as the notification id means each event posts its own
        // notification instead of replacing the last one. Auto-cancel removes the notification
        // when it is tapped.
        manager.notify(id, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(data.get(AMainActivity.EXTRA_TITLE))
                .setContentText(data.get(AMainActivity.EXTRA_MESSAGE))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());

        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }
}
