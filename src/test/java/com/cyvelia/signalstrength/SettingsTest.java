package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ads.AdManager;
import app.ads.AppConstants;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.LicenseDetailActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SettingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** Issue 13: the settings screen's rows other than the theme, and the ads on it. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        AppConstants.consent = null;
        AppConstants.debugFlag = false;
        AdManager.setInterstitialAd(null);
    }

    @After
    public void tearDown() {
        BillingClient.setTestPurchases(null);
    }

    @Test
    public void checkUpdateShowsItsDialog() {
        openSettings();
        host.tap("llCheckUpdate");
        assertEquals(Arrays.asList(app.getString(R.string.check_update), app.getString(R.string.dialog_update_check_message),
                app.getString(R.string.dialog_ok)), dialogTexts());
        host.tap("android:button1");
        assertNull(host.dialog());
    }

    @Test
    public void consentIsFetchedFromTheConsentServiceThenShownAndTheChoicePosted() throws Exception {
        pref("IS_FROM_PLAY_STORE", true);
        pref("EEA_USER", true);
        openSettings();
        JsonObject account = consentAccount();

        host.find("llConsent").performClick();
        assertNull(host.dialog());
        host.run(1000);
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(account.get("title").getAsString(),
                account.get("button1").getAsString(), account.get("button2").getAsString(), account.get("button3").getAsString())));
        int posts = LocalServers.start().getConsentPosts().size();
        host.tap("tvNonPersonalize");
        host.run(1000);
        assertNull(host.dialog());
        List<Map<String, String>> sent = LocalServers.start().getConsentPosts();
        assertEquals(posts + 1, sent.size());
        assertEquals("button2", sent.get(posts).get("button"));
        assertTrue(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        assertTrue(AppPref.getInstance(app).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false));

        // Loaded now: the dialog opens at once.
        host.find("llConsent").performClick();
        assertNotNull(host.dialog());
    }

    @Test
    public void consentAndRemoveAdsRowsFollowTheInstallTheRegionAndThePurchase() {
        pref("IS_FROM_PLAY_STORE", true);
        openSettings();
        assertRows(false, true);
        assertEquals(0, ((ViewGroup) host.find("rlAds")).getChildCount());

        pref("EEA_USER", true);
        openSettings();
        assertRows(true, true);

        pref("IS_FROM_PLAY_STORE", false);
        openSettings();
        assertRows(false, false);

        pref("IS_FROM_PLAY_STORE", true);
        pref("REMOVE_ADS_KEY", true);
        openSettings();
        assertRows(false, false);
    }

    @Test
    public void removeAdsGoesThroughBillingWhichAnswersUnpaidAndAPendingPurchaseIsReported() {
        pref("IS_FROM_PLAY_STORE", true);
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("ad_free", Purchase.PurchaseState.PENDING, false, "pending-token")));
        openSettings();
        host.tap("llInApp");
        assertEquals(Arrays.asList(app.getString(R.string.remove_ads), app.getString(R.string.dialog_buy_ad_free_message),
                app.getString(R.string.dialog_cancel), app.getString(R.string.dialog_buy)), dialogTexts());
        host.tap("android:button1");
        assertTrue(AppPref.getInstance(app).getValue("IS_PURCHASE_PENDING", false));

        // Billing as it is outside the tests: the flow ends without a purchase.
        BillingClient.setTestPurchases(null);
        host.tap("llInApp");
        host.tap("android:button1");
        assertFalse(AppPref.getInstance(app).getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.VISIBLE, host.find("llInApp").getVisibility());
        assertEquals(Arrays.asList(app.getString(R.string.dialog_purchase_pending_title),
                app.getString(R.string.dialog_purchase_pending_message), app.getString(R.string.dialog_ok)), dialogTexts());
    }

    @Test
    public void aCompletedPurchaseRemovesTheAdsAndTheirRows() {
        pref("IS_FROM_PLAY_STORE", true);
        pref("EEA_USER", true);
        pref("ADS_CONSENT_SET_KEY", true);
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("ad_free", Purchase.PurchaseState.PURCHASED, false, "paid-token")));
        openSettings();
        host.tap("llInApp");
        host.tap("android:button1");
        assertTrue(AppPref.getInstance(app).getValue("REMOVE_ADS_KEY", false));
        assertFalse(AppPref.getInstance(app).getValue("EEA_USER", true));
        assertRows(false, false);
        assertEquals(View.GONE, host.find("rlAds").getVisibility());
    }

    @Test
    public void withoutInternetTheConsentRemoveAdsAndPrivacyRowsShowTheNoInternetDialog() {
        pref("IS_FROM_PLAY_STORE", true);
        pref("EEA_USER", true);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openSettings();
        List<String> noInternet = Arrays.asList(app.getString(R.string.dialog_no_internet_title),
                app.getString(R.string.dialog_no_internet_message), app.getString(R.string.dialog_ok));
        for (String row : new String[]{"llConsent", "llInApp", "llPrivacy"}) {
            host.tap(row);
            assertEquals(row, noInternet, dialogTexts());
            host.tap("android:button1");
            assertSame(row, SettingActivity.class, host.top().getClass());
        }
        assertNull(AppConstants.consent);
    }

    @Test
    public void licencesShowTheAssetPageAndBackReturns() throws Exception {
        Activity settings = openSettings();
        host.tap("llLicenses");
        assertTrue(host.top() instanceof LicenseDetailActivity);
        assertEquals(app.getString(R.string.license_credits), AppHost.texts(host.find("tvToolbarTitle")).get(0));
        assertEquals("file:///android_asset/license/license.html", shadowOf((WebView) host.find("wvAll")).getLastLoadedUrl());
        try (InputStream page = app.getAssets().open("license/license.html")) {
            assertTrue(page.read() >= 0);
        }
        host.back();
        assertSame(settings, host.top());
    }

    @Test
    public void privacyPolicyOpensTheConsentServicePageFetchingItFirstUnderItsToolbar() throws Exception {
        String url = consentAccount().get("urlPp").getAsString();
        Activity settings = openSettings();
        host.find("llPrivacy").performClick();
        // The next turn of the looper, which lets taps through again; the answer is still on its way.
        shadowMainLooper().runOneTask();
        host.find("llPrivacy").performClick();
        host.run(1000);
        assertEquals(2, host.stack.size());
        assertTrue(host.top() instanceof PrivacyPolicyActivity);
        assertEquals(url, shadowOf((WebView) host.find("wvAll")).getLastLoadedUrl());
        // The app's web screen: the title in its toolbar, whose back button returns.
        assertEquals(app.getString(R.string.privacy_policy), AppHost.texts(host.find("tvToolbarTitle")).get(0));
        assertTrue(host.find("tbMain").isShown());
        host.tap("ivEnd");
        assertSame(settings, host.top());
        host.find("llPrivacy").performClick();
        Intent started = shadowOf(settings).peekNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        openSettings();
        host.tap("llRateApp");
        assertEquals(app.getString(R.string.rate_app), dialogTexts().get(0));
        host.tap("android:button1");
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));
    }

    @Test
    public void shareSendsTheShareMessage() {
        openSettings();
        host.tap("llShareApp");
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_app_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withConsentTheBannerShowsAndBackShowsTheLoadedInterstitial() throws Exception {
        // A Play Store install whose user gave consent on an earlier run.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        pref("ADS_CONSENT_SET_KEY", true);
        host.launch();
        for (int waited = 0; !(host.top() instanceof MainActivity) && waited < 30000; waited += 500) {
            host.run(500);
        }
        // Home's tiles take a tap 1.5 s after boot at the earliest; a device has been up longer.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        host.tap("llSetTheme");
        assertTrue(host.screen(), host.top() instanceof SettingActivity);
        ViewGroup banner = (ViewGroup) host.find("rlAds");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList("Ad"), AppHost.texts(banner));

        Field slot = AdManager.class.getDeclaredField("interstitialAd");
        slot.setAccessible(true);
        Object loaded = slot.get(null);
        assertNotNull(loaded);
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        // Shown: the slot was emptied and the next one loaded.
        assertNotSame(loaded, slot.get(null));
        assertNotNull(slot.get(null));
    }

    private Activity openSettings() {
        return host.start(new Intent(app, SettingActivity.class));
    }

    private void pref(String key, boolean value) {
        AppPref.getInstance(app).setValue(key, value);
    }

    private void assertRows(boolean consent, boolean removeAds) {
        assertEquals(consent ? View.VISIBLE : View.GONE, host.find("llConsent").getVisibility());
        assertEquals(removeAds ? View.VISIBLE : View.GONE, host.find("llInApp").getVisibility());
    }

    private List<String> dialogTexts() {
        assertNotNull(host.screen(), host.dialog());
        return AppHost.texts(host.dialog().getWindow().getDecorView());
    }

    /** The consent service's answer for this app, from the stand-in's data. */
    private static JsonObject consentAccount() throws Exception {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(LocalServers.DATA_DIR, "consent.json")))).getAsJsonObject();
        return all.getAsJsonObject("DGInfo").getAsJsonObject("Signal Strength").getAsJsonObject("account");
    }
}
