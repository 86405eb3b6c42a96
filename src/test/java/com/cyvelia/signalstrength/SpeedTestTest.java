/*
 * Drives the speed test screen under Robolectric, with AppHost walking the activity stack, tapping
 * views by id name and running the main looper in timed slices while the test polls labels, chart
 * child counts and the gauge. The first test follows one full measurement into the saved record
 * and the history list, then lets a second run finish in the background and stops a third one from
 * the back dialog. The second test runs the download and upload tasks directly on the URLs given
 * as system properties. The third test walks the start checks for a network, location permission
 * and GPS in the order the screen makes them.
 */
package com.cyvelia.signalstrength;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelia.signalstrength.activities.HistoryActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SpeedTestActivity;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;
import com.github.anastr.speedviewlib.SpeedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import app.speedtest.DownloadSpeedTask;
import app.speedtest.UploadSpeedTask;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SpeedTestTest {

    /**
     * Both location permissions are granted, denied and expected as one request, in this order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host and
     * activity stack.
     */
    private final AppHost host = new AppHost();
    /**
     * Shadowed to switch GPS on or off and to check that no location listener is left once a test
     * run ends.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Started before each test so the speed test has servers to measure against.
        LocalServers.start();
        // A connected Wi-Fi network lets the internet check pass;
        // startChecksInternetPermissionAndGps replaces it first with none, then with mobile.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads from whatever activity is on top, so it is only called while the speed screen is top,
     * as the polling loop's condition keeps it.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * Counts the children of a chart container; zero means that phase has drawn nothing yet, which
     * the polling loop uses to tell the phases apart.
     */
    private int charts(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    /**
     * getDeclaredField looks only in the runtime class, so a field declared in a superclass would
     * throw NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void speedTestMeasuresShowsSavesAndOpensHistory() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Polls in 500 ms looper steps for up to 30 s and stops as soon as the splash is no longer
        // on top.
        Activity splash = host.launch();
        for (int waited = 0; host.top() == splash && waited < 30000; waited += 500) {
            host.run(500);
        }
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        host.tap("llSpeedCheck");
        Activity speed = host.top();
        assertTrue(host.screen(), speed instanceof SpeedTestActivity);
        SpeedView gauge = speed.findViewById(R.id.speedView);

        // The saved timestamp must fall between this reading and the one after the tap, so it has
        // to be taken when Start is tapped, not when the test ends.
        long started = Calendar.getInstance().getTimeInMillis();
        host.tap("tvStart");
        long tapped = Calendar.getInstance().getTimeInMillis();
        // The location arrives after Start; the record is later expected to hold these values as
        // the strings "48.8584" and "2.2945".
        Device.location(48.8584, 2.2945);
        assertEquals(View.GONE, speed.findViewById(R.id.tvStart).getVisibility());
        assertEquals(View.INVISIBLE, speed.findViewById(R.id.tvTestAgain).getVisibility());

        // Back while testing asks first; Cancel lets the test go on.
        host.back();
        assertTrue(host.screen(), host.screen().contains("Do you want to abort the ongoing speed test?"));
        host.tap("android:button2");
        assertEquals(speed, host.top());

        // Each flag is OR-ed so that a phase counts once it is seen in any poll. The unit label
        // and the upload chart give the phase: "ms" is ping, "Mbps" with an empty upload chart is
        // download, and any other "Mbps" is upload.
        boolean pingShown = false, downloadShown = false, uploadShown = false;
        for (int waited = 0; host.top() == speed && waited < 60000; waited += 100) {
            String label = text(R.id.tvDataMsMbps);
            if (label.equals("ms")) {
                // While ping runs, the download chart must still be empty and the big number must
                // match the ping field.
                pingShown |= charts(speed, R.id.chartPing) > 0 && text(R.id.tvSpeed).equals(text(R.id.tvPingData));
                assertEquals(0, charts(speed, R.id.chartDownload));
            } else if (label.equals("Mbps") && charts(speed, R.id.chartUpload) == 0) {
                downloadShown |= charts(speed, R.id.chartDownload) > 0 && gauge.getSpeed() > 0
                        && text(R.id.tvSpeed).equals(text(R.id.tvDownloadData)) && Double.parseDouble(text(R.id.tvSpeed)) > 0;
            } else if (label.equals("Mbps")) {
                uploadShown |= gauge.getSpeed() > 0 && Double.parseDouble(text(R.id.tvUploadData)) > 0;
            }
            // The loop ends when the finished test opens the history over the speed screen, or
            // after 60 s.
            host.run(100);
        }
        assertTrue(host.screen(), host.top() instanceof HistoryActivity);
        // The test's location updates end with it.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(pingShown);
        assertTrue(downloadShown);
        assertTrue(uploadShown);
        assertTrue(charts(speed, R.id.chartUpload) > 0);
        // The gauge is back at zero once the test has ended.
        assertEquals(0f, gauge.getSpeed(), 0f);

        List<PingRecord> saved = AppDatabase.getInstance(app).getSavedDataDao().getAll();
        // The last entry of getAll is taken as this run's record.
        PingRecord record = saved.get(saved.size() - 1);
        String ping = ((TextView) speed.findViewById(R.id.tvPingData)).getText().toString();
        String download = ((TextView) speed.findViewById(R.id.tvDownloadData)).getText().toString();
        String upload = ((TextView) speed.findViewById(R.id.tvUploadData)).getText().toString();
        assertEquals(ping, record.getPing());
        assertEquals(download, record.getDownload());
        assertEquals(upload, record.getUploadSpeed());
        // The server paces its link at 100 Mbit/s down and 40 Mbit/s up.
        assertTrue(download, Double.parseDouble(download) > 10 && Double.parseDouble(download) < 150);
        assertTrue(upload, Double.parseDouble(upload) > 4 && Double.parseDouble(upload) < 60);
        assertTrue(record.getTimestamp() >= started && record.getTimestamp() <= tapped);
        // The record stores the network type, here 1, the value of ConnectivityManager.TYPE_WIFI
        // for the Wi-Fi network set up in setUp.
        assertEquals(1, record.getNetworkName());
        assertEquals("48.8584", record.getLatitude());
        assertEquals("2.2945", record.getLongitude());

        // The history lists the new result first.
        host.run(1000);
        // A second of looper time lets the list lay out before its first row is read.
        View row = ((ViewGroup) host.top().findViewById(R.id.rvHistory)).getChildAt(0);
        List<String> rowTexts = AppHost.texts(row);
        assertTrue(rowTexts.toString(), rowTexts.containsAll(List.of(ping, download, upload)));

        // Back from the history: Test Again runs a new test from cleared results.
        host.back();
        assertEquals(speed, host.top());
        assertEquals(View.VISIBLE, speed.findViewById(R.id.tvTestAgain).getVisibility());
        host.tap("tvTestAgain");
        assertEquals(View.INVISIBLE, speed.findViewById(R.id.tvTestAgain).getVisibility());
        assertEquals("ms", text(R.id.tvDataMsMbps));
        assertEquals("0", text(R.id.tvDownloadData));
        assertEquals(0, charts(speed, R.id.chartDownload));
        assertEquals(0, charts(speed, R.id.chartUpload));

        // A test that ends while the screen is in the background is saved; back in front, Test
        // Again shows, and the server's URLs are listed once however many tests ran.
        ActivityController<?> front = host.stack.get(host.stack.size() - 1);
        // Pausing and stopping puts the speed screen in the background while the run started by
        // Test Again goes on.
        front.pause().stop();
        // Waits in 500 ms steps for up to 60 s until one more record than before has been saved.
        for (int waited = 0; AppDatabase.getInstance(app).getSavedDataDao().getAll().size() == saved.size() && waited < 60000; waited += 500) {
            host.run(500);
        }
        front.restart().resume();
        assertEquals(saved.size() + 1, AppDatabase.getInstance(app).getSavedDataDao().getAll().size());
        assertEquals(View.VISIBLE, speed.findViewById(R.id.tvTestAgain).getVisibility());
        // After three runs, any repeated URL would mean the list was added to again on each run.
        List<?> urls = (List<?>) field(speed, "downloadUrls");
        assertEquals(urls.size(), new HashSet<>(urls).size());

        // Stop in the dialog leaves the screen and ends the test and its location updates.
        host.tap("tvTestAgain");
        // Taken before leaving the screen so the thread can still be joined once the screen is
        // gone.
        Thread worker = (Thread) field(speed, "testThread");
        host.back();
        // button1 is the dialog's positive button, which stops the test and leaves the screen.
        host.tap("android:button1");
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        // The worker has 2 s to end after Stop, or the next assertion fails.
        worker.join(2000);
        assertFalse(worker.isAlive());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void downloadAndUploadFinishWithTheirResults() throws Exception {
        // Each property holds comma-separated URLs; only the first of each is used.
        String download = System.getProperty("native.downloadUrls").split(",")[0];
        String upload = System.getProperty("native.uploadUrls").split(",")[0];
        // A first URL that can't be opened is passed over.
        DownloadSpeedTask downloadTask = new DownloadSpeedTask(List.of("not a url", download));
        UploadSpeedTask uploadTest = new UploadSpeedTask(List.of(upload));
        downloadTask.start();
        uploadTest.start();
        // The upload reports finished only once its speed is worked out.
        while (!uploadTest.isFinished()) {
            Thread.sleep(1);
        }
        assertTrue(uploadTest.getSpeed() > 0);
        // Waits up to 20 s for the download task to end.
        downloadTask.join(20000);
        assertTrue(downloadTask.isFinished());
        assertTrue(downloadTask.getFinalSpeed() > 0);
    }

    @Test
    public void startChecksInternetPermissionAndGps() {
        // Starts the speed screen directly, without going through the splash and home.
        SpeedTestActivity speed = (SpeedTestActivity) host.start(new Intent(app, SpeedTestActivity.class));

        // With no active network, the first check shows the connection message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.tap("tvStart");
        assertTrue(host.screen(), host.screen().contains("Turn on mobile data or Wi-Fi to continue."));
        host.back();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With mobile data the network check passes, so the permission check comes next and the
        // permission is asked.
        shadowOf(app).denyPermissions(LOCATION);
        host.tap("tvStart");
        ShadowActivity.PermissionsRequest asked = shadowOf(speed).getLastRequestedPermission();
        // Request code 1 is the code the result is delivered with below.
        assertEquals(1, asked.requestCode);
        assertEquals(List.of(LOCATION), List.of(asked.requestedPermissions));
        // The denial is delivered by calling the result callback directly with both permissions
        // denied.
        speed.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.run(300);
        assertTrue(host.screen(), host.screen().contains("You must allow location access to run a speed test."));
        // Allow opens the app's settings (the system no longer asks); coming back asks again.
        host.tap("android:button1");
        Intent settings = host.outside.get(host.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // A new request object, again with code 1, shows the permission was asked again after
        // Allow.
        assertNotSame(asked, shadowOf(speed).getLastRequestedPermission());
        assertEquals(1, shadowOf(speed).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(LOCATION);
        // With the permission granted but GPS off, the next check shows the location-off dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        speed.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.run(300);
        assertTrue(host.screen(), host.screen().contains("Location is off"));
        host.tap("android:button1");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        // After the failed checks the Start button stays visible and the unit label stays hidden.
        assertEquals(View.VISIBLE, speed.findViewById(R.id.tvStart).getVisibility());
        assertEquals(View.INVISIBLE, speed.findViewById(R.id.tvDataMsMbps).getVisibility());
    }
}
