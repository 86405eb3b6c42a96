package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppConstants;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.HistoryActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SettingActivity;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.dao.SavedDataDao;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Issue 13, theme: the chooser on the settings screen, the mode applied, stored and kept. Issue 18:
 * every text the screens show reads in Dark mode.
 */
@RunWith(AppTestRunner.class)
public class ThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        AppConstants.debugFlag = false;
        forgetEarlierActivities();
    }

    /** Leaves the mode as a new install has it, with no activity of this test left for AppCompat to recreate. */
    @After
    public void tearDown() throws Exception {
        forgetEarlierActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * AppCompat keeps the activities it recreates on a mode change in a static set, which outlives a
     * test here (not a process): activities left running by earlier tests are dropped from it.
     */
    private static void forgetEarlierActivities() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void themeChosenInSettingsIsAppliedStoredAndKeptAtTheNextLaunch() {
        AppHost host = new AppHost();
        reachHome(host);
        host.tap("llSetTheme");
        Activity settings = host.top();
        assertTrue(settings instanceof SettingActivity);
        assertEquals("Light mode", text(host, "tvThemeMode"));
        assertTrue(lightStatusBar(settings));

        host.tap("llAppTheme");
        ListView choices = ((AlertDialog) host.dialog()).getListView();
        assertEquals(Arrays.asList("Light mode", "Dark mode"), AppHost.texts(choices));
        assertEquals(0, choices.getCheckedItemPosition());
        host.tapText("Dark mode");

        assertNull(host.dialog());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, AppPref.getInstance(app).getValue("change_mode", 0));
        Activity recreated = host.top();
        assertNotSame(settings, recreated);
        assertTrue(night(recreated));
        assertEquals("Dark mode", text(host, "tvThemeMode"));
        assertFalse(lightStatusBar(recreated));

        // The process ends; a new one starts with the platform's default mode and the stored prefs.
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            host.stack.get(i).pause().stop().destroy();
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppConstants.debugFlag = false;
        app.onCreate();
        AppHost next = new AppHost();
        Activity home = reachHome(next);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(night(home));
        assertFalse(lightStatusBar(home));
    }

    @Test
    public void pickingTheStoredThemeOnlyClosesTheChooserAndLightComesBack() {
        AppHost host = new AppHost();
        host.start(new Intent(app, SettingActivity.class));
        host.tap("llAppTheme");
        host.tapText("Dark mode");
        Activity dark = host.top();

        host.tap("llAppTheme");
        assertEquals(1, ((AlertDialog) host.dialog()).getListView().getCheckedItemPosition());
        host.tapText("Dark mode");
        assertNull(host.dialog());
        assertSame(dark, host.top());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        host.tap("llAppTheme");
        host.tapText("Light mode");
        assertNull(host.dialog());
        assertNotSame(dark, host.top());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(0, AppPref.getInstance(app).getValue("change_mode", 1));
        assertFalse(night(host.top()));
        assertEquals("Light mode", text(host, "tvThemeMode"));
        assertTrue(lightStatusBar(host.top()));
    }

    /**
     * Each screen as it shows in Dark mode (on a screen tall enough for all of it), each text held
     * against the colour drawn under it: at least 4.5:1, the WCAG's level for body text.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void everyTextReadsInDarkMode() throws Exception {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        AppPref.getInstance(app).setValue("change_mode", 1);
        List<SubscriptionInfo> subs = new ArrayList<>();
        Device.grantPhoneAndLocation();
        Device.gps(true);
        Device.sim(subs, 1, 0, "Alpha", "310", "260");
        Device.sim(subs, 2, 1, "Beta", "262", "01");
        Device.cells(Device.lte(6300, -112, 123456, 20000, "310", "260"), Device.gsm(62, -81, 4321, 77, "234", "15"));
        WifiManager wifi = Device.wifi("HomeNet", -75, 5180, 433, "192.168.1.23", "aa:bb:cc:dd:ee:ff");
        Device.dhcp(wifi, "192.168.1.1", "8.8.8.8", "1.1.1.1", "192.168.1.254");
        SavedDataDao dao = AppDatabase.getInstance(app).getSavedDataDao();
        for (PingRecord record : dao.getAll()) {
            dao.delete(record);
        }
        for (int i = 0; i < 3; i++) {
            PingRecord record = new PingRecord();
            record.setPing("1" + i);
            record.setDownload("8" + i + ".5");
            record.setUploadSpeed("3" + i + ".2");
            record.setTimestamp(1_700_000_000_000L + i * 86_400_000L);
            record.setNetworkName(i % 2);
            record.setLatitude("48.858" + i);
            record.setLongitude("2.294" + i);
            dao.insert(record);
        }
        List<String> unreadable = new ArrayList<>();
        AppHost host = new AppHost();

        // Home with the store's update offer over it, then each tile's screens.
        host.start(new Intent(app, MainActivity.class));
        TestKit.await(host, 10000, () -> host.dialog() != null);
        check(host, unreadable);
        host.dialog().cancel();
        for (String[] path : new String[][]{{"llSignalStrength"}, {"llSpeedCheck"}, {"llSetTheme"}, {"llNetworkInfo", "llSim1"},
                {"llNetworkInfo", "llSim2"}, {"llNetworkInfo", "llWifi"}}) {
            host.run(1500);
            for (String tap : path) {
                host.tap(tap);
                host.run(600);
                check(host, unreadable);
            }
            while (!(host.top() instanceof MainActivity)) {
                host.top().finish();
                // Network info refreshes 0.5 s after it comes back, and that refresh outlives it.
                host.run(600);
            }
        }
        host.back();
        check(host, unreadable); // the exit screen

        // History (rows on the strip and off it), its delete question, and the map's info window.
        host.start(new Intent(app, HistoryActivity.class));
        host.run(1000);
        ((RecyclerView) host.find("rvHistory")).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        host.tap("ivSelectAll");
        host.tap("ivDelete");
        check(host, unreadable);
        host.tap("android:button2");
        host.tap("ivMapView");
        View map = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView();
        ((ViewGroup) ((ViewGroup) map).getChildAt(0)).getChildAt(0).performClick();
        host.run(300);
        check(host, unreadable);
        assertEquals(String.join("\n", unreadable), 0, unreadable.size());
    }

    /** Adds the front screen's and its dialog's texts that do not read on what is drawn under them. */
    private static void check(AppHost host, List<String> unreadable) {
        String screen = host.top().getClass().getSimpleName();
        check(screen, host.top().getWindow().getDecorView(), unreadable);
        if (host.dialog() != null) {
            check(screen + " dialog", host.dialog().getWindow().getDecorView(), unreadable);
        }
    }

    private static void check(String screen, View root, List<String> unreadable) {
        List<TextView> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (TextView text : texts) {
            String name = screen + " \"" + text.getText() + "\"";
            int[] at = new int[2];
            text.getLocationInWindow(at);
            int[] under = {0};
            drawnUnder(root, text, at[0] + text.getWidth() / 2, at[1] + text.getHeight() / 2, under);
            if (text.getWidth() == 0 || text.getHeight() == 0 || under[0] == 0) {
                unreadable.add(name + ": not shown");
                continue;
            }
            double contrast = ColorUtils.calculateContrast(text.getCurrentTextColor(), under[0]);
            if (contrast < 4.5) {
                unreadable.add(String.format("%s: #%08X on #%08X, %.2f:1", name, text.getCurrentTextColor(), under[0], contrast));
            }
        }
    }

    /**
     * Walks the views in drawing order up to the text, keeping in under the last opaque colour drawn
     * over the point; true once the text is reached.
     */
    private static boolean drawnUnder(View view, TextView text, int x, int y, int[] under) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int colour = x >= at[0] && x < at[0] + view.getWidth() && y >= at[1] && y < at[1] + view.getHeight() ? colourOf(view) : 0;
        if (Color.alpha(colour) == 255) {
            under[0] = colour;
        }
        if (view == text) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (drawnUnder(((ViewGroup) view).getChildAt(i), text, x, y, under)) {
                return true;
            }
        }
        return false;
    }

    /** The colour a view fills its background with, or 0 when it fills none that is known here. */
    private static int colourOf(View view) {
        if (!(view.getParent() instanceof View)) {
            // A window's root: the window is filled with its theme's background colour.
            TypedValue value = new TypedValue();
            view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
            return value.data;
        }
        if (view instanceof CardView) {
            return ((CardView) view).getCardBackgroundColor().getDefaultColor();
        }
        Drawable background = view.getBackground();
        while (background instanceof DrawableWrapper) {
            background = ((DrawableWrapper) background).getDrawable();
        }
        ColorStateList tint = view.getBackgroundTintList();
        if (tint != null && background != null) {
            return tint.getColorForState(view.getDrawableState(), tint.getDefaultColor());
        }
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
            return ((GradientDrawable) background).getColor().getDefaultColor();
        }
        return 0;
    }

    private static void collectTexts(View view, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static Activity reachHome(AppHost host) {
        host.launch();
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
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static boolean lightStatusBar(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }
}
