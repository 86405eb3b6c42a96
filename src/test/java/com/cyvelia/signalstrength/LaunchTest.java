/*
 * Checks the path from application start to the first screen: the night mode chosen at start, the
 * splash's version text and countdown, and which screen follows the splash. Each test starts the
 * local servers and then sets stored preferences, the ads data file or the network state before
 * the app or the splash is created, because these are read at start. The night qualifier makes the
 * system report a dark theme for the tests that carry it.
 */
package com.cyvelia.signalstrength;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

import com.cyvelia.signalstrength.activities.DemoActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.ads.DataFileUtils;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Launch: BaseApplication's night mode, the splash's version and countdown, and where it leads. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    @Test
    @Config(qualifiers = "night")
    public void firstRunTakesTheSystemNightMode() {
        // With no stored preferences, the first start stores 1 under change_mode and turns night
        // mode on to match the system.
        assertEquals(1, TestKit.pref().getValue("change_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void laterRunsTakeTheStoredModeThoughTheSystemIsDark() throws Exception {
        // The user picked the light theme on an earlier run.
        TestKit.storedPrefs("<boolean name=\"firstThemeCheck\" value=\"true\" /><int name=\"change_mode\" value=\"0\" />");
        // The stored file must be in place before TestKit.app is called, because the mode is
        // chosen from it at start: firstThemeCheck true with change_mode 0 gives light mode.
        TestKit.app();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void splashShowsTheVersionThenHomeAfterItsCountdown() {
        Activity splash = host.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // The version is searched for among all texts in the splash, not in one particular view.
        assertTrue(AppHost.texts(splash.getWindow().getDecorView()).contains("Version 1.0.6"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Not a Play Store install: no ad to wait for, a 3 s countdown.
        host.run(2000);
        // At 2000 ms the splash is still on top; at 3500 ms home has replaced it.
        assertSame(splash, host.top());
        host.run(1500);
        assertEquals(MainActivity.class, host.top().getClass());
        // The splash has left the stack, so only home remains.
        assertEquals(1, host.stack.size());
        // The read defaults to true, so a false result means the splash must have stored false.
        assertFalse(TestKit.pref().getValue("IS_FROM_PLAY_STORE", true));
    }

    @Test
    public void offlineWithAStoredStatusChangeTheSplashOpensTheDemoScreen() throws Exception {
        // The data file, the status flag and the offline state are all set before the splash
        // launches.
        JsonObject answer = TestKit.adsAnswerWithStatusChange();
        DataFileUtils.writeDataFile(TestKit.app(), answer.toString());
        TestKit.pref().setValue("isStatusChanged", true);
        TestKit.offline();

        host.launch();
        // Waits up to 5000 ms of host time for a screen other than the splash to be on top.
        TestKit.await(host, 5000, () -> !(host.top() instanceof SplashActivity));
        assertEquals(DemoActivity.class, host.top().getClass());
        assertEquals(1, host.stack.size());
        // The description comes from the same answer that was written to the file, so the demo
        // screen must show that text.
        String description = answer.getAsJsonObject("changeStatus").get("description").getAsString();
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains(description));
    }
}
