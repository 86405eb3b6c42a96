package com.cyvelia.signalstrength;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.BaseActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.application.BaseApplication;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import app.ads.AdManager;
import app.ads.AdxManager;
import app.ads.AppConstants;
import app.ads.AppOpenAdManager;
import app.ads.PermissionUtils;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the launch, home, consent, ads, billing, exit and demo jobs share. */
final class TestKit {

    static final String PACKAGE = "com.cyvelia.signalstrength";
    static final String APP_KEY = "YOUR_APP_KEY";

    private TestKit() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppPref pref() {
        return AppPref.getInstance(app());
    }

    /**
     * Puts back the statics a new process starts with: Robolectric keeps them from test to test.
     * Runs before the application is created (the suite's application is lazy, package-info.java).
     */
    static void newProcess() {
        // Retrofit answers on Android's main thread only when it finds Android's VM by name, which
        // the JVM here does not give: it is named so while Retrofit picks its platform.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
            // ButterKnife's click guard starts open. Robolectric drops the main looper's queue at a
            // test's end, and with it the guard's reopening after a last click.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // The singletons hold an earlier test's application, database connections, ads and dialog.
            for (Class<?> type : new Class<?>[]{AppPref.class, AppDatabase.class, AppOpenAdManager.class,
                    FirebaseDatabase.class, FirebaseAuth.class}) {
                empty(type, "instance");
            }
            empty(AdxManager.class, "interstitialAd");
            empty(PermissionUtils.class, "permissionDialog");
            // AppCompat keeps the activities it recreates on a mode change; an earlier test's are gone.
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AdManager.setInterstitialAd(null);
        AppHost.Task.affinityFinished = false;
        BaseApplication.isInBackground = true;
        AppConstants.debugFlag = false;
        AppConstants.consent = null;
        BaseActivity.shouldRefreshAds = false;
        BaseActivity.backgroundCount = AppCompatDelegate.MODE_NIGHT_NO;
        BaseActivity.activityStack.clear();
        BillingClient.setTestPurchases(null);
        // A device has been up a while when the app starts; the clock here starts near 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    static void installedFromPlayStore() {
        Device.installer("com.android.vending");
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void empty(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The preferences an earlier run of the app left, before this run's application is created. */
    static void storedPrefs(String entries) throws IOException {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("app_pref.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>"
                + entries + "</map>").getBytes("UTF-8"));
    }

    /** Lets the app run until done holds, for at most millis. */
    static boolean await(AppHost host, long millis, BooleanSupplier done) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            host.run(100);
        }
        return done.getAsBoolean();
    }

    /** The showing dialog that shows the text, or null. */
    static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Starts the home screen with the splash's intent and closes the store's update offer when it comes. */
    static MainActivity home(AppHost host) {
        MainActivity main = (MainActivity) host.start(new Intent(app(), MainActivity.class));
        String offer = app().getString(R.string.dialog_update_title);
        if (await(host, 10000, () -> host.dialog() != null && AppHost.texts(host.dialog().getWindow().getDecorView()).contains(offer))) {
            host.dialog().cancel();
            host.run(100);
        }
        return main;
    }

    /** The ads service's answer for the app (stubs/data/ads.json). */
    static JsonObject adsAnswer() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/ads.json")), "UTF-8");
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject(APP_KEY);
    }

    /** The same answer announcing a status change. */
    static JsonObject adsAnswerWithStatusChange() throws IOException {
        JsonObject change = new JsonObject();
        change.addProperty("appLogo", "http://service.example/logos/pocket-compass.png");
        change.addProperty("description", "Signal Strength has moved to a new app.");
        change.addProperty("buttonText", "Signal Meter##Get it now");
        change.addProperty("playStoreUrl", "https://play.google.com/store/apps/details?id=com.example.signalmeter");
        JsonObject answer = adsAnswer();
        answer.add("changeStatus", change);
        return answer;
    }
}
