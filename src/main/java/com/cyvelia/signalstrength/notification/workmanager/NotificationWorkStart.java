/*
 * One-off worker that schedules NotificationWorkManager to repeat every 12 hours while the device
 * has a network connection. The work is enqueued under a unique name equal to that worker's class
 * name.
 */
package com.cyvelia.signalstrength.notification.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class NotificationWorkStart extends Worker {

    private PeriodicWorkRequest mPeriodicWorkRequest;

    public NotificationWorkStart(Context context, WorkerParameters workParameters) {
        super(context, workParameters);
    }

    @NonNull
    @Override
    public Result doWork() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The tag reuses the same class name, so one string finds this work either by tag or by
        // unique name.
        mPeriodicWorkRequest = new PeriodicWorkRequest.Builder(NotificationWorkManager.class, 12L, TimeUnit.HOURS).addTag(NotificationWorkManager.class.getName())
                .setConstraints(constraints)
                .build();

        // KEEP leaves an existing schedule with this name untouched, so running this worker again
        // does not restart the 12-hour period.
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(NotificationWorkManager.class.getName(), ExistingPeriodicWorkPolicy.KEEP, mPeriodicWorkRequest);


        return Result.success();
    }
}
