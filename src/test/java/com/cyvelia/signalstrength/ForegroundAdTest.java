package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.BaseActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.application.BaseApplication;
import com.cyvelia.signalstrength.datalayers.model.AdCodeModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AppConstants;
import app.ads.AppOpenAdManager;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(AppTestRunner.class)
public class ForegroundAdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    /**
     * A Play Store install with consent (as the splash and consent stored them). Hiding the app
     * arms the refresh every second time, starting with the first of the process; the screen that
     * resumes next then shows the app-open ad when the ads data names Ad Manager. The ads stand-in
     * reports the ad shown and dismissed at once, so the manager is seen loading one and, after
     * that, holding none.
     */
    @Test
    public void returnToTheForegroundShowsTheAppOpenAd() throws Exception {
        AppPref.getInstance(app).setValue("IS_FROM_PLAY_STORE", true);
        AppPref.getInstance(app).setValue("ADS_CONSENT_SET_KEY", true);
        BaseApplication.getInstance().adCodeModel = new AdCodeModel(AppConstants.adNetworkName, "app-open-unit",
                "", "", "", "", "", "", "", "");
        // The counter's value at process start.
        BaseActivity.backgroundCount = AppCompatDelegate.MODE_NIGHT_NO;
        AppHost host = new AppHost();
        host.start(new Intent(app, MainActivity.class));
        ActivityController<? extends Activity> home = host.stack.get(0);

        List<Object> seen = new ArrayList<>();
        for (String adType : Arrays.asList(AppConstants.adNetworkName, AppConstants.adNetworkName, "admob")) {
            BaseApplication.getInstance().adCodeModel.setAdtype(adType);
            home.pause().stop();
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            seen.add(BaseActivity.shouldRefreshAds);
            home.restart().resume();
            Object manager = field(null, "instance");
            seen.add(manager != null && field(manager, "application") == app && (boolean) field(manager, "isLoadingAd"));
            shadowMainLooper().idle();
        }
        assertEquals(Arrays.asList(true, true, false, false, true, false), seen);
        Object manager = field(null, "instance");
        assertEquals(Arrays.asList(null, false), Arrays.asList(field(manager, "appOpenAd"), field(manager, "isShowingAd")));
    }

    /** AppOpenAdManager's state, which it shows no one. */
    private static Object field(Object manager, String name) throws Exception {
        Field field = AppOpenAdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(manager);
    }
}
