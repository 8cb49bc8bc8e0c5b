package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's messaging service (see README, "Stand-ins"). The intent it is started
 * with is the push message: its string extra "from" is the sender, "notification.title" and
 * "notification.body" the optional notification, and every other string extra a data value. It
 * hands the message to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = null;
        String title = null;
        String body = null;
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value == null) {
                    continue;
                }
                if (key.equals("from")) {
                    from = value;
                } else if (key.equals("notification.title")) {
                    title = value;
                } else if (key.equals("notification.body")) {
                    body = value;
                } else {
                    data.put(key, value);
                }
            }
        }
        RemoteMessage.Notification notification = null;
        if (title != null || body != null) {
            notification = new RemoteMessage.Notification(title, body);
        }
        // Runs on the thread that called onStartCommand, the main thread, while Firebase calls
        // onMessageReceived on a background thread.
        onMessageReceived(new RemoteMessage(from, data, notification));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
