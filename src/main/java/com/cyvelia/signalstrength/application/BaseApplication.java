/*
 * Sets up process-wide state when the app starts: it stores itself as a static instance, records
 * screen dimensions, turns on Firebase offline persistence, hooks a foreground tracker into
 * lifecycle callbacks and picks light or dark mode. The theme is detected and saved under
 * "change_mode" only on the first launch, and that saved value is applied on every launch.
 */
package com.cyvelia.signalstrength.application;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.ads.AppUtils;
import app.lifecycle.AppForegroundTracker;
import app.lifecycle.StateListener;

import com.common.module.storage.AppPref;
import com.common.module.utils.CommonUtils;
import com.cyvelia.signalstrength.activities.BaseActivity;
import com.cyvelia.signalstrength.datalayers.model.AdCodeModel;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.Random;

public class BaseApplication extends MultiDexApplication {

    public static boolean isInBackground = true;

    public static BaseApplication instance;

    public AdCodeModel adCodeModel = new AdCodeModel();

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPref.getInstance(instance).setValue("NATIVE_ADS_CODE", "YOUR_NATIVE_AD_UNIT_ID");
        MultiDex.install(instance);
        AppUtils.updateScreenSize(instance);
        CommonUtils.setWindowDimensions(instance);

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        registerActivityCallbacks();

        // First launch only: a system night mode stores 1, an undefined mode stores 0, and a day
        // mode stores nothing, which leaves the read default of 0.
        if (!AppPref.getInstance(instance).getValue("firstThemeCheck", false)) {
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    AppPref.getInstance(instance).setValue("change_mode", 1);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    AppPref.getInstance(instance).setValue("change_mode", 0);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                    break;
            }
            AppPref.getInstance(instance).setValue("firstThemeCheck", true);
        }
        // Always true by this point, so every launch, including the first, applies the saved mode;
        // on a first launch in night mode the value 1 is read back and night mode is set again.
        if (AppPref.getInstance(instance).getValue("firstThemeCheck", false)) {
            if (AppPref.getInstance(instance).getValue("change_mode", 0) == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
    }

    private void registerActivityCallbacks() {
        AppForegroundTracker foregroundCallbacks = new AppForegroundTracker(new StateListener() {
            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
                // Every second time the app is hidden sets shouldRefreshAds and resets the
                // counter: from 0 the counter goes to 1, and the next hiding triggers the refresh
                // and puts it back to 0.
                if (BaseActivity.backgroundCount > 0) {
                    BaseActivity.shouldRefreshAds = true;
                    BaseActivity.backgroundCount = 0;
                } else {
                    BaseActivity.backgroundCount = BaseActivity.backgroundCount + 1;
                }
            }
        });
        // The same tracker object is registered both as activity lifecycle callbacks and as
        // component callbacks.
        this.registerActivityLifecycleCallbacks(foregroundCallbacks);
        registerComponentCallbacks(foregroundCallbacks);
    }

    public int generateId() {
        try {
            // Seconds since the epoch, kept below Integer.MAX_VALUE by the modulo;
            // 1,700,000,000,000 ms gives 1,700,000,000, which is already in range and is returned
            // unchanged.
            return (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The fallback range is 10 to 9008, since nextInt(8999) yields 0 to 8998.
        Random r = new Random();
        return r.nextInt(8999) + 10;
    }
}
