/*
 * Drives the home screen's signal tile through the runtime permission flow. setUp starts
 * MainActivity, answers the update dialog that opens on its own, then moves the main looper clock
 * past the delay before the tiles take taps. Each test then taps the tile, checks the request home
 * made, and feeds the system's reply back through onRequestPermissionsResult. The shadow
 * activity's last recorded permission request shows whether a later button made a new request, and
 * the rationale dialog is read as the list of texts in its window.
 */
package com.cyvelia.signalstrength;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyvelia.signalstrength.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** Issue 4: PermissionUtils' rationale dialog, as home's signal tile shows it. */
@RunWith(AppTestRunner.class)
public class PermissionRationaleTest {

    /**
     * The order here is the order home requests the permissions in, and answer() passes results in
     * the same order: index 0 is phone state, 1 fine location, 2 coarse location.
     */
    private static final String[] ALL = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Kept from setUp so results are fed to the same activity instance whose requests the shadow
     * records.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        home = (MainActivity) host.start(new Intent(app, MainActivity.class));
        // Home's update check opens its dialog on its own; it is answered first.
        for (int waited = 0; host.dialog() == null && waited < 10000; waited += 200) {
            host.run(200);
        }
        // button2 is the alert dialog's negative button; closing the update dialog this way leaves
        // home's own dialogs as the only ones the tests see.
        host.tap("android:button2");
        // Home's tiles take a tap 1.5 s after boot at the earliest; a device has been up longer.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void signalTileWithoutPermissionsExplainsThemAndAllowAsksAgain() {
        host.tap("llSignalStrength");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(ALL, asked.requestedPermissions);
        // answer() passes this same request code 6 back, so the reply matches the request the tile
        // made.
        assertEquals(6, asked.requestCode);

        answer(DENIED, DENIED, DENIED);
        assertEquals(Arrays.asList(app.getString(R.string.read_phone_state_and_location_permission),
                app.getString(R.string.location_and_read_phone_state_permission_msg),
                app.getString(R.string.dialog_deny), app.getString(R.string.dialog_allow)), dialogTexts());
        // Set before Allow is tapped, so when home asks again the shadow package manager reports
        // that a rationale may be shown for every one of the three permissions.
        for (String permission : ALL) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        host.tap("android:button1");
        assertNull(host.dialog());
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        // A different request object proves Allow made a new request rather than leaving the
        // tile's first request as the last one.
        assertNotSame(asked, again);
        assertArrayEquals(ALL, again.requestedPermissions);
    }

    @Test
    public void theRationaleNamesThePhoneStateWhenOnlyThatIsMissingAndDenyAsksNothing() {
        host.tap("llSignalStrength");
        // Location is granted on the application before the reply, so the results passed to
        // answer() agree with what a later permission check sees: only phone state missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(DENIED, GRANTED, GRANTED);
        assertEquals(app.getString(R.string.read_phone_state_permission), dialogTexts().get(0));
        // Deny closes it and asks nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        host.tap("android:button2");
        assertNull(host.dialog());
        // The last recorded request is still the one from the tile tap, so Deny added none.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    /** The system's answer to home's request. */
    private void answer(int phoneState, int fine, int coarse) {
        // Calls the activity's callback directly, as the system would after its own dialog; the
        // 100 ms run lets the rationale dialog that home posts in reply appear.
        home.onRequestPermissionsResult(6, ALL, new int[]{phoneState, fine, coarse});
        host.run(100);
    }

    private List<String> dialogTexts() {
        return AppHost.texts(host.dialog().getWindow().getDecorView());
    }
}
