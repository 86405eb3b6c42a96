/*
 * Static helpers that each answer one device question or start one system screen; the connectivity
 * checks read the active network, and the intent helpers hand off to the store, the settings
 * screens, a share chooser or a notification. Two pure calculations need no context: the minutes
 * to the next 09:00 or 21:00 mark and a Wi-Fi channel number. The cached screen size is the only
 * shared state, and each updateScreenSize call overwrites it.
 */
package app.ads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.activities.SplashActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    private static int screenWidth;
    private static int screenHeight;

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the null check gives false rather than throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isInstalledFromAppStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer name can be null, and calling equals on the constant keeps that case
        // false.
        return "com.android.vending".equals(installer);
    }

    public static void openPlayStore(Activity activity) {
        try {
            // If no app handles the market scheme, the exception is only logged and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void requestLocationSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Minutes from now until the next 09:00 or 21:00, whichever comes first.
     */
    public static long getMinutesUntilNineToNine() {
        Calendar now = Calendar.getInstance();
        // The clone keeps today's date and time zone, and clearing minutes, seconds and millis
        // makes the target an exact hour.
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // At 22:30 the target is 09:00 tomorrow, 630 minutes away; at exactly 09:00 the hour is 9,
        // so the target is 21:00, 720 minutes on.
        if (hour < 9) {
            next.set(Calendar.HOUR_OF_DAY, 9);
        } else if (hour < 21) {
            next.set(Calendar.HOUR_OF_DAY, 21);
        } else {
            next.set(Calendar.HOUR_OF_DAY, 9);
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // toMinutes truncates, so 44.5 minutes left (at 08:15:30) come back as 44.
        return TimeUnit.MILLISECONDS.toMinutes(next.getTimeInMillis() - now.getTimeInMillis());
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app)));
    }

    public static void updateScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static void showNotification(Context context, String channelId, int id, String title, String body, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, and creating one again with the same id makes no
            // duplicate, so this runs on every call.
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id is also the request code, so each id gets its own PendingIntent, and
        // a reused id takes the newest intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Reusing an id replaces the notification already shown.
        manager.notify(id, notification);
    }

    public static Intent getSplashIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    /**
     * Channel number of a Wi-Fi frequency in MHz (2.4 and 5 GHz bands); 0 when unknown.
     */
    public static int wifiFrequencyToChannel(int frequency) {
        // 2484 MHz breaks the 5 MHz spacing, so channel 14 is checked first.
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency <= 2472) {
            // For example 2437 gives (2437 - 2407) / 5 = 6, and the band spans channels 1 to 13.
            return (frequency - 2407) / 5;
        } else if (frequency >= 5000 && frequency < 6000) {
            // For example 5180 gives (5180 - 5000) / 5 = 36.
            return (frequency - 5000) / 5;
        }
        return 0;
    }
}
