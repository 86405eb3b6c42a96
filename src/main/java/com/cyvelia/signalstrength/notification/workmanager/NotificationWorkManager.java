/*
 * Background worker that posts one notification, with the app name as title and the
 * notification_description string as text, and opens the splash intent when tapped. The
 * notification is skipped when the REMOVE_ADS_KEY preference is true. The work reports success
 * whether or not anything was shown.
 */
package com.cyvelia.signalstrength.notification.workmanager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ads.AppUtils;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.application.BaseApplication;

public class NotificationWorkManager extends Worker {

    String channelId = null;

    Context context;

    public NotificationWorkManager(@NonNull Context applicationContext, @NonNull WorkerParameters workerParams) {
        super(applicationContext, workerParams);


    }

    @NonNull
    @Override
    public Result doWork() {
        context = getApplicationContext();
        channelId = context.getPackageName() + "ANDROID";
        Intent intent = AppUtils.getSplashIntent(context);
        String title = context.getResources().getString(R.string.app_name);
        String message = context.getResources().getString(R.string.notification_description);
        if(!AppPref.getInstance(context).getValue("REMOVE_ADS_KEY", false))
            AppUtils.showNotification(context, channelId, ((BaseApplication) getApplicationContext()).generateId() , title, message, intent);

        return Result.success();
    }

}
