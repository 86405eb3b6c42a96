package com.cyvelia.signalstrength;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SplashActivity;
import com.cyvelia.signalstrength.notification.push.service.FCMIntentService;
import com.cyvelia.signalstrength.notification.workmanager.NotificationWorkManager;
import com.cyvelia.signalstrength.notification.workmanager.NotificationWorkStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    /**
     * Home enqueues NotificationWorkStart to run at the next 9 o'clock. Robolectric's looper clock
     * does not move WorkManager's clock (System.currentTimeMillis), so the delay is read from the
     * enqueued request and its end is played as the system does it: the job service has WorkManager
     * start the work by id (WorkManagerImpl.startWork, as SystemJobService.onStartJob does).
     */
    @Test
    public void homeSchedulesTheTwiceDailyNotification() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        WorkManagerImpl impl = WorkManagerImpl.getInstance(app);
        // WorkManager is set up once per JVM (androidx.startup): its database and the application it
        // runs workers with are the first test's. Start from no work, with ads shown there.
        workManager.cancelAllWork().getResult().get();
        workManager.pruneWork().getResult().get();
        AppPref.getInstance(impl.getApplicationContext()).setValue("REMOVE_ADS_KEY", false);

        long before = minutesUntilNine();
        host.start(new Intent(app, MainActivity.class));
        long after = minutesUntilNine();
        WorkInfo start = workManager.getWorkInfosByTag(NotificationWorkStart.class.getName()).get().get(0);
        long delay = spec(start.getId()).initialDelay;
        assertTrue(delay + " ms", delay == TimeUnit.MINUTES.toMillis(before) || delay == TimeUnit.MINUTES.toMillis(after));

        impl.startWork(start.getId().toString());
        await(() -> workManager.getWorkInfoById(start.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        List<WorkInfo> periodic = workManager.getWorkInfosForUniqueWork(NotificationWorkManager.class.getName()).get();
        assertEquals(1, periodic.size());
        WorkSpec spec = spec(periodic.get(0).getId());
        assertEquals(TimeUnit.HOURS.toMillis(12), spec.intervalDuration);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());

        impl.startWork(spec.id);
        await(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals(app.getPackageName() + "ANDROID", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_description), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Home again: its NotificationWorkStart keeps the schedule there is (KEEP).
        host.start(new Intent(app, MainActivity.class));
        for (WorkInfo info : workManager.getWorkInfosByTag(NotificationWorkStart.class.getName()).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                impl.startWork(info.getId().toString());
                await(() -> workManager.getWorkInfoById(info.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
            }
        }
        periodic = workManager.getWorkInfosForUniqueWork(NotificationWorkManager.class.getName()).get();
        assertEquals(1, periodic.size());
        assertEquals(spec.id, periodic.get(0).getId().toString());

        // Once ads are removed the work posts nothing. The worker is made as WorkManager makes it,
        // by the default factory for this application.
        AppPref.getInstance(app).setValue("REMOVE_ADS_KEY", true);
        notificationManager().cancelAll();
        WorkerParameters parameters = new WorkerParameters(UUID.fromString(spec.id), Data.EMPTY, periodic.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, NotificationWorkManager.class.getName(), parameters);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        assertEquals(0, notifications().size());
    }

    /** A push message reaches the app as the messaging library delivers it (Device.deliver). */
    @Test
    public void pushMessagePostsItsNotification() throws Exception {
        deliver(Device.pushMessage().putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Weekend offer").putExtra("gcm.n.body", "Test your speed"));
        await(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals(app.getPackageName() + "PUSH", notification.getChannelId());
        assertEquals("Weekend offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Test your speed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A data-only message and, once ads are removed, any message post nothing.
        notificationManager().cancelAll();
        deliver(Device.pushMessage().putExtra("offer", "weekend"));
        AppPref.getInstance(app).setValue("REMOVE_ADS_KEY", true);
        deliver(Device.pushMessage().putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Weekend offer").putExtra("gcm.n.body", "Test your speed"));
        assertEquals(0, notifications().size());
    }

    private void deliver(Intent message) throws Exception {
        FCMIntentService service = Device.deliver(message);
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Minutes from now to the next 9:00 or 21:00, as the test reads the rule. */
    private static long minutesUntilNine() {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime next = now.with(LocalTime.of(9, 0));
        if (!next.isAfter(now)) {
            next = now.with(LocalTime.of(21, 0));
        }
        if (!next.isAfter(now)) {
            next = now.plusDays(1).with(LocalTime.of(9, 0));
        }
        return Duration.between(now, next).toMinutes();
    }

    /** The stored request (WorkInfo of this WorkManager shows no delay, period or constraints). */
    private WorkSpec spec(UUID id) throws Exception {
        WorkManagerImpl impl = WorkManagerImpl.getInstance(app);
        return CompletableFuture.supplyAsync(() -> impl.getWorkDatabase().workSpecDao().getWorkSpec(id.toString())).get();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    private void await(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.met(); i++) {
            host.run(50);
        }
        assertTrue(condition.met());
    }
}
