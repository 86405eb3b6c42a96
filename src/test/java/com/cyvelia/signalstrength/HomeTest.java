/*
 * Drives the home screen through an AppHost that holds the activity stack, a clock that run
 * advances, and the list of intents sent outside the app, then checks the tiles, the toolbar and
 * the home dialogs. Each test starts the local servers, then sets permissions, GPS or stored
 * preferences before TestKit.home opens the screen, because the screen reads them when it opens or
 * when a tile is tapped. Dialogs are found by the text of a string resource, and taps go by view
 * id name, where android:button1 is a dialog's positive button.
 */
package com.cyvelia.signalstrength;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.NetworkInfoActivity;
import com.cyvelia.signalstrength.activities.SettingActivity;
import com.cyvelia.signalstrength.activities.SignalActivity;
import com.cyvelia.signalstrength.activities.SpeedTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (MainActivity) as the splash opens it. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * These are the three permissions the network screens need. The permission test compares the
     * app's request with this array as a list, so their order matters.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * JUnit 4 makes a new test instance, and so a new host, for each test method.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the servers are up before any screen opens.
        LocalServers.start();
    }

    /**
     * Sets the GPS provider on the shadow of the application's location manager. A tile tap checks
     * this before it opens its screen.
     */
    private static void gps(boolean on) {
        LocationManager manager = (LocationManager) TestKit.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Presses back and returns the screen that is now on top, so a test can check which screen it
     * came back to.
     */
    private Activity leave() {
        host.back();
        return host.top();
    }

    private String string(int id) {
        return TestKit.app().getString(id);
    }

    @Test
    public void tilesOpenTheirScreensAndQuickSecondTapsAreDropped() {
        // Everything is granted and GPS is on before home opens, so each tile goes straight to its
        // screen with no prompt.
        shadowOf(TestKit.app()).grantPermissions(PERMISSIONS);
        gps(true);
        MainActivity main = TestKit.home(host);
        host.tap("llSpeedCheck");
        assertEquals(SpeedTestActivity.class, host.top().getClass());
        // Back from the speed test gives the same MainActivity instance, not a new one.
        assertSame(main, leave());
        // Within 1.5 s of the last accepted tap, a tile does nothing.
        host.tap("llSetTheme");
        // The host clock has not moved since the speed-check tap, so this tap falls inside that
        // window.
        assertSame(main, host.top());
        // Advancing the clock by 1500 ms is enough for the next tap to be accepted.
        host.run(1500);
        host.tap("llSetTheme");
        assertEquals(SettingActivity.class, host.top().getClass());
        // Each later tile repeats the same pattern: go back home, wait out the window, then tap.
        leave();
        host.run(1500);
        host.tap("llSignalStrength");
        assertEquals(SignalActivity.class, host.top().getClass());
        leave();
        host.run(1500);
        host.tap("llNetworkInfo");
        assertEquals(NetworkInfoActivity.class, host.top().getClass());
    }

    @Test
    public void missingPermissionsAndGpsOffAreAskedForThenTheScreenOpens() {
        // Nothing is granted and GPS is off, so the tap must first ask for permissions.
        gps(false);
        MainActivity main = TestKit.home(host);
        host.tap("llNetworkInfo");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request uses code 6 and asks for all three permissions at once.
        assertEquals(6, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // The user allows the phone state only: the app asks again for location alone.
        shadowOf(TestKit.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The test calls the callback itself with the same code, so that it matches the partial
        // grant made just above.
        main.onRequestPermissionsResult(6, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.run(100);
        assertNotNull(TestKit.dialogWith(string(R.string.location_permission)));
        // Allow leads to the app's settings, where the user grants it; back, GPS is found off.
        shadowOf(TestKit.app()).grantPermissions(PERMISSIONS);
        // The full grant is made before this tap. When the app comes back from its settings page,
        // it finds every permission and moves on to the GPS check.
        host.tap("android:button1");
        // The last recorded outside intent is the one this tap sent.
        Intent appSettings = host.outside.get(host.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + TestKit.PACKAGE, appSettings.getDataString());
        assertNotNull(TestKit.dialogWith(string(R.string.dialog_location_title)));
        // The settings page lies outside the app, so home stays on top while the GPS dialog shows.
        assertSame(main, host.top());

        // Accepting the GPS dialog sends the location-settings intent and opens network info, even
        // though the GPS shadow is still off.
        host.tap("android:button1");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        assertEquals(NetworkInfoActivity.class, host.top().getClass());
    }

    /** Issue 18: the title shows whether the remove-ads icon is gone (not from the store) or shown. */
    @Test
    public void toolbarShowsItsTitleBeforeTheIcons() {
        // With default preferences the app is not a Play Store install, so the remove-ads icon is
        // gone.
        assertToolbar(TestKit.home(host), false);
        TestKit.pref().setValue("IS_FROM_PLAY_STORE", true);
        assertToolbar(TestKit.home(host), true);
    }

    /**
     * Checks the layout from measured positions. The title starts at its own start margin, has
     * some width and ends before the rate icon. The rate icon's right edge meets the remove-ads
     * icon when that icon is shown, or the right edge of the parent when it is gone.
     */
    private static void assertToolbar(MainActivity main, boolean removeAdsShown) {
        View title = main.findViewById(R.id.tvToolbarTitle);
        View rate = main.findViewById(R.id.ivAppCenter);
        View removeAds = main.findViewById(R.id.ivInApp);
        assertEquals(removeAdsShown ? View.VISIBLE : View.GONE, removeAds.getVisibility());
        assertTrue(title.isShown() && rate.isShown());
        // Comparing the start margin with the left edge holds for a left-to-right layout.
        assertEquals(((ViewGroup.MarginLayoutParams) title.getLayoutParams()).getMarginStart(), title.getLeft());
        assertTrue(title.getWidth() > 0 && title.getRight() <= rate.getLeft());
        assertEquals(removeAdsShown ? removeAds.getLeft() : ((View) rate.getParent()).getWidth(), rate.getRight());
    }

    @Test
    public void rateDialogOpensTheStorePage() {
        TestKit.home(host);
        host.tap("ivAppCenter");
        assertNotNull(TestKit.dialogWith(string(R.string.rate_app)));
        // The positive button sends a VIEW intent to the market details page for this package.
        host.tap("android:button1");
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + TestKit.PACKAGE, store.getDataString());
    }

    @Test
    public void buyAdFreeOfflineSaysNoInternet() {
        // What the splash leaves for a Play Store install with consent given.
        TestKit.pref().setValue("IS_FROM_PLAY_STORE", true);
        TestKit.pref().setValue("ADS_CONSENT_SET_KEY", true);
        TestKit.home(host);
        // The network goes away after home has opened, so it is checked at the tap.
        TestKit.offline();
        host.tap("ivInApp");
        assertNotNull(TestKit.dialogWith(string(R.string.dialog_no_internet_title)));
        // Only the no-internet dialog shows; the buy dialog does not appear beside it.
        assertNull(TestKit.dialogWith(string(R.string.dialog_buy_ad_free_message)));
    }

    @Test
    public void aPendingPurchaseIsShownOnTheHomeScreen() {
        // The flag is stored before home opens, since the pending dialog appears on opening with
        // no tap.
        TestKit.pref().setValue("IS_PURCHASE_PENDING", true);
        TestKit.home(host);
        assertNotNull(TestKit.dialogWith(string(R.string.dialog_purchase_pending_title)));
    }
}
