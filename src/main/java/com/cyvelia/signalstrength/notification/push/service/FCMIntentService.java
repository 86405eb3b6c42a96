/*
 * Turns incoming Firebase push messages into local notifications. onMessageReceived stores the
 * channel and a per-message notification id in the service fields. sendOtherNotification then
 * reads those fields to post the title and body, choosing the tap intent by whether the app is in
 * the background. Nothing is shown when the REMOVE_ADS_KEY preference is true.
 */
package com.cyvelia.signalstrength.notification.push.service;

import android.content.Intent;

import app.ads.AppUtils;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.SplashActivity;
import com.cyvelia.signalstrength.application.BaseApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Random;

public class FCMIntentService extends FirebaseMessagingService {

    public int notificationId = 0;

    String channelId = null;



    private void sendOtherNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) return;
        String notificationTitle = remoteMessage.getNotification().getTitle();
        String notificationBody = remoteMessage.getNotification().getBody();
        boolean isInBackground = true;
        // Defaults to true, so if reading the application flag fails, the notification still opens
        // SplashActivity.
        try {
            isInBackground = BaseApplication.isInBackground;
        } catch (ExceptionInInitializerError | Exception | NoClassDefFoundError e) {
            e.printStackTrace();
        }

        Intent intent = null;
        if (isInBackground) {
            intent = new Intent(getApplicationContext(),  SplashActivity.class);
        }
        // In the foreground the notification gets an empty Intent rather than null.
        if (intent == null) {
            intent = new Intent();
        }
        if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
            AppUtils.showNotification(this, channelId, notificationId, notificationTitle, notificationBody, intent);
    }

    public FCMIntentService() {
    }



    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;
        channelId = getPackageName() + "PUSH";
        try {
            // The id is seconds since the epoch modulo Integer.MAX_VALUE. For example, 5,000,500
            // ms gives 5000 seconds and id 5000, so messages arriving in different seconds get
            // different ids.
            notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback id falls in the range 10 to 9008.
            notificationId = new Random().nextInt(8999) + 10;
        }

        sendOtherNotification(remoteMessage);

    }

}
