/*
 * Tests the theme chooser on the settings screen. One test reaches settings from home, picks dark
 * mode and expects the default night mode, the stored "change_mode" value, a recreated activity
 * with a night configuration, the label and no light status bar. The other starts settings
 * directly and checks two things: picking the mode already stored only closes the chooser, and
 * picking light recreates the screen in light mode. The helpers read views by id name through
 * AppHost and test the night bits of uiMode and the light status bar flag.
 */
package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 13, theme: the chooser on the settings screen, the mode applied and stored (kept at launch: LaunchTest). */
@RunWith(AppTestRunner.class)
public class ThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    @Test
    public void themeChosenInSettingsIsAppliedAndStored() {
        AppHost host = new AppHost();
        reachHome(host);
        host.tap("llSetTheme");
        Activity settings = host.top();
        assertTrue(settings instanceof SettingActivity);
        assertEquals("Light mode", text(host, "tvThemeMode"));
        assertTrue(lightStatusBar(settings));

        host.tap("llAppTheme");
        // The chooser's list shows both modes, and checked position 0 means light is the current
        // mode.
        ListView choices = ((AlertDialog) host.dialog()).getListView();
        assertEquals(Arrays.asList("Light mode", "Dark mode"), AppHost.texts(choices));
        assertEquals(0, choices.getCheckedItemPosition());
        host.tapText("Dark mode");

        assertNull(host.dialog());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default 0 cannot pass as the expected 1, so this only passes once dark mode has been
        // stored.
        assertEquals(1, AppPref.getInstance(app).getValue("change_mode", 0));
        Activity recreated = host.top();
        // A change of night mode recreates the activity, so a new instance is on top.
        assertNotSame(settings, recreated);
        assertTrue(night(recreated));
        assertEquals("Dark mode", text(host, "tvThemeMode"));
        assertFalse(lightStatusBar(recreated));
    }

    @Test
    public void pickingTheStoredThemeOnlyClosesTheChooserAndLightComesBack() {
        AppHost host = new AppHost();
        host.start(new Intent(app, SettingActivity.class));
        host.tap("llAppTheme");
        host.tapText("Dark mode");
        Activity dark = host.top();

        host.tap("llAppTheme");
        // Position 1 shows dark is now the stored, checked mode.
        assertEquals(1, ((AlertDialog) host.dialog()).getListView().getCheckedItemPosition());
        host.tapText("Dark mode");
        assertNull(host.dialog());
        // The same instance on top shows that choosing the current mode did not recreate the
        // screen.
        assertSame(dark, host.top());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        host.tap("llAppTheme");
        host.tapText("Light mode");
        assertNull(host.dialog());
        assertNotSame(dark, host.top());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The default 1 cannot pass as the expected 0, so a stored 0 is needed.
        assertEquals(0, AppPref.getInstance(app).getValue("change_mode", 1));
        assertFalse(night(host.top()));
        assertEquals("Light mode", text(host, "tvThemeMode"));
        assertTrue(lightStatusBar(host.top()));
    }

    private static Activity reachHome(AppHost host) {
        host.launch();
        // Waits in 500 ms steps for up to 30 s until home is on top.
        for (int waited = 0; !(host.top() instanceof MainActivity) && waited < 30000; waited += 500) {
            host.run(500);
        }
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        // The update check's dialog may open over home; it is left alone.
        if (host.dialog() != null) {
            host.dialog().dismiss();
        }
        return host.top();
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static boolean night(Activity activity) {
        // Masks uiMode down to its night bits, which equal UI_MODE_NIGHT_YES only in dark mode.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static boolean lightStatusBar(Activity activity) {
        // The light status bar flag, meaning dark status bar icons, is expected set in light mode
        // and clear in dark mode.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }
}
