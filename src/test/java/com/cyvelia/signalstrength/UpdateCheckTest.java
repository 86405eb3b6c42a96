/*
 * Checks the app's store-update check end to end under AppTestRunner. One test opens MainActivity
 * through AppHost until the update dialog shows, then follows its update button. The other calls
 * UpdateChecker directly through check() for many installed versions. Both wait by calling
 * host.run(50) up to 200 times until the dialog or the answer exists, so an answer that never
 * comes fails an assertion instead of hanging. LocalServers.start() runs before each test.
 */
package com.cyvelia.signalstrength;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyvelia.signalstrength.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.update.UpdateChecker;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class UpdateCheckTest {

    /**
     * Used for the intent, the expected strings and the package name that the store link and the
     * store lookups are built from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    /** The store page (stubs/data/store.json) has 1.0.7 for the app, which is 1.0.6. */
    @Test
    public void homeOffersTheNewerStoreVersion() {
        // Polling stops as soon as a dialog exists. If none ever appears, host.dialog() below is
        // null and the test fails there.
        host.start(new Intent(app, MainActivity.class));
        for (int i = 0; i < 200 && host.dialog() == null; i++) {
            host.run(50);
        }
        // Expected order: title, message with the store version, then the cancel and update button
        // texts, as AppHost.texts returns them from the dialog's views.
        assertEquals(Arrays.asList(app.getString(R.string.dialog_update_title), app.getString(R.string.dialog_update_message, "1.0.7"),
                app.getString(R.string.dialog_cancel), app.getString(R.string.dialog_update)), AppHost.texts(host.dialog().getWindow().getDecorView()));

        // android:button1 is the platform id of a dialog's positive button, the update button
        // here.
        host.tap("android:button1");
        // The newest intent sent out of the app must be the store link for this package.
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Leaving for the store must empty the app's own activity stack; host.screen() supplies
        // the failure message.
        assertTrue(host.screen(), host.stack.isEmpty());
    }

    /**
     * Only a newer store version is an update: versions compare part by part by value (a missing
     * part counts as 0); a store version that is not a number ("Varies with device") compares the
     * store's "updated" day with the day of the last install; an unpublished package and a
     * network error report no update.
     */
    @Test
    public void onlyANewerStoreVersionIsAnUpdate() throws Exception {
        String appPackage = app.getPackageName();
        // The store's "updated" day, March 5, 2025.
        String storeDay = "2025-03-05";
        assertEquals(Arrays.asList("1.0.7", storeDay, true), check(appPackage, "1.0.6", 0));
        assertEquals(Arrays.asList("1.0.7", storeDay, false), check(appPackage, "1.0.7", 0));
        // Parts compare as numbers: the third part 10 is greater than 7, so 1.0.10 is ahead of the
        // store's 1.0.7, although the string "10" sorts before "7".
        assertEquals(Arrays.asList("1.0.7", storeDay, false), check(appPackage, "1.0.10", 0));
        assertEquals(Arrays.asList("1.0.7", storeDay, false), check(appPackage, "1.0.10.0", 0));
        // The .wide package's store entry is 1.9.99. The second part decides, since 10 is greater
        // than 9, and later parts are never reached.
        assertEquals(Arrays.asList("1.9.99", storeDay, false), check(appPackage + ".wide", "1.10.0", 0));
        // 1.0 reads as 1.0.0. Since 0 is less than 7 in the third part, the store's 1.0.7 is an
        // update.
        assertEquals(Arrays.asList("1.0.7", storeDay, true), check(appPackage, "1.0", 0));
        assertEquals(Arrays.asList("1.0.7", storeDay, false), check(appPackage, "2.0", 0));

        String beta = appPackage + ".beta";
        // Installed at 23:00 on March 4, the day before the store's updated day, so the store
        // build counts as newer.
        assertEquals(Arrays.asList("0", storeDay, true), check(beta, "1.0.6", installed(day(4), 23)));
        // Installed at 01:00 on March 5, the same day as the store update, so no update.
        assertEquals(Arrays.asList("0", storeDay, false), check(beta, "1.0.6", installed(day(5), 1)));

        // An unpublished package gives an empty version, with the error name in the date slot.
        assertEquals(Arrays.asList("", "Unpublished", false), check(appPackage + ".unpublished", "1.0.6", 0));
        String proxyPort = System.getProperty("https.proxyPort");
        // Port 0 lets the system pick a free port. Closing the socket at the end of this block
        // leaves nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // System properties are JVM-wide, so the old port is put back even when the assertion
        // fails.
        try {
            assertEquals(Arrays.asList("", "NetworkError", false), check(appPackage, "1.0.6", 0));
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    private static LocalDate day(int march) {
        return LocalDate.of(2025, 3, march);
    }

    /**
     * Returns epoch milliseconds, the unit of PackageInfo.lastUpdateTime, in the system time zone.
     * For example, installed(day(4), 23) is 23:00 local time on March 4, 2025.
     */
    private static long installed(LocalDate day, int hour) {
        return day.atTime(LocalTime.of(hour, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** UpdateChecker's answer for an installed package: store version, store date or error, update. */
    private List<Object> check(String packageName, String versionName, long lastUpdateTime) {
        // A hand-made PackageInfo carrying only the package name, version and install time under
        // test.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.lastUpdateTime = lastUpdateTime;
        List<Object> result = new ArrayList<>();
        new UpdateChecker(app).startCheck(info, (packageInfo, storeVersion, storeUpdateDate, updateAvailable) -> {
            // The callback must get back this very PackageInfo object.
            assertSame(info, packageInfo);
            result.addAll(Arrays.asList(storeVersion, storeUpdateDate, updateAvailable));
        });
        // An answer that never arrives returns an empty list, which fails the caller's
        // assertEquals.
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            host.run(50);
        }
        return result;
    }
}
