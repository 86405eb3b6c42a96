/*
 * Exercises SettingActivity's rows: update check, consent, privacy policy, remove ads, licences
 * and share, plus the ad container. setUp starts the local HTTP servers the app's network calls
 * reach. Which rows show depends on AppPref flags read as the screen opens, so tests write the
 * flags and then call openSettings, opening a fresh screen after each change. Dialogs are compared
 * as their visible texts in order, and intents that leave the app are read from host.outside. One
 * test routes HTTP through a ProxyServer to a MakerService with its own data and restarts the
 * regular servers afterwards.
 */
package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ads.AppConstants;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.LicenseDetailActivity;
import com.cyvelia.signalstrength.activities.SettingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.LocalServers;
import localserver.MakerService;
import localserver.ProxyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
    }

    /** The store page (stubs/data/store.json) has 1.0.7 for the app, which is 1.0.6. */
    @Test
    public void checkUpdateAsksTheStoreAndOffersTheUpdateOrSaysUpToDate() {
        // The store answers over the network, so awaitDialog waits up to 10 s for the update
        // dialog rather than reading it straight after the tap.
        openSettings();
        host.tap("llCheckUpdate");
        assertEquals(Arrays.asList(app.getString(R.string.dialog_update_title), app.getString(R.string.dialog_update_message, "1.0.7"),
                app.getString(R.string.dialog_cancel), app.getString(R.string.dialog_update)), awaitDialog());
        host.tap("android:button1");
        // button1 is the positive Update button; the last intent sent outside the app is the store
        // URI built from the package name.
        assertEquals("market://details?id=" + app.getPackageName(), host.outside.get(host.outside.size() - 1).getDataString());

        // Worked case: the installed versionName is raised from 1.0.6 to the store's 1.0.7, so the
        // versions are equal and the second check takes the up-to-date branch, quoting 1.0.7.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.7";
        host.tap("llCheckUpdate");
        assertEquals(Arrays.asList(app.getString(R.string.check_update), app.getString(R.string.dialog_up_to_date_message, "1.0.7"),
                app.getString(R.string.dialog_ok)), awaitDialog());
    }

    @Test
    public void consentIsFetchedFromTheConsentServiceThenShownAndBackClosesIt() throws Exception {
        // A store install in the EEA is the one combination that shows the consent row
        // (consentAndRemoveAdsRows checks the others).
        pref("IS_FROM_PLAY_STORE", true);
        pref("EEA_USER", true);
        openSettings();
        JsonObject account = consentAccount();

        // Clicked without running the looper, so the null dialog right after shows the consent
        // dialog is not opened synchronously; it appears only once the fetch completes within the
        // 1000 ms run.
        host.find("llConsent").performClick();
        assertNull(host.dialog());
        host.run(1000);
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(account.get("title").getAsString(),
                account.get("button1").getAsString(), account.get("button2").getAsString(), account.get("button3").getAsString())));
        // Fetched, it takes a choice to close (the consent tests make one); closed without one here.
        host.back();
        // Back left the fetched dialog open, so it is dismissed by hand before the second click.
        assertNotNull(host.dialog());
        host.dialog().dismiss();

        // Loaded now: the dialog opens at once, and back closes it.
        host.find("llConsent").performClick();
        // Checked without running the looper: the form is already loaded, so this click needs no
        // network round trip.
        assertNotNull(host.dialog());
        host.back();
        assertNull(host.dialog());
    }

    /** The consent service answers an error (it knows no app): neither row opens anything. */
    @Test
    public void aConsentServiceErrorOpensNeitherTheConsentDialogNorThePrivacyPage() throws Exception {
        pref("IS_FROM_PLAY_STORE", true);
        pref("EEA_USER", true);
        // A fresh data directory keeps the ads data but serves an empty JSON object for consent,
        // so the service holds no entry for this app.
        Path data = Files.createTempDirectory("no-consent");
        Files.copy(Paths.get("stubs/data/ads.json"), data.resolve("ads.json"));
        Files.write(data.resolve("consent.json"), "{}".getBytes("UTF-8"));
        MakerService service = new MakerService(data);
        // Requests for policy.example:8081 go through the proxy to the MakerService port; setting
        // http.proxyPort sends the app's HTTP traffic through that proxy.
        ProxyServer proxy = new ProxyServer(Map.of("policy.example:8081", service.getPort()));
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        try {
            Activity settings = openSettings();
            // Each row is clicked and given a full second for the failing answer, then must have
            // opened neither a dialog nor a new screen.
            for (String row : new String[]{"llConsent", "llPrivacy"}) {
                host.find(row).performClick();
                host.run(1000);
                assertNull(row, host.dialog());
                assertSame(row, settings, host.top());
            }
        } finally {
            // In finally, so even a failed assertion stops the proxy and service and starts the
            // regular local servers again for the tests that follow.
            proxy.stop();
            service.stop();
            LocalServers.start();
        }
    }

    @Test
    public void consentAndRemoveAdsRowsFollowTheInstallTheRegionAndThePurchase() {
        pref("IS_FROM_PLAY_STORE", true);
        openSettings();
        // Store install outside the EEA: consent row hidden, remove-ads row shown, and no ad view
        // added to rlAds.
        assertRows(false, true);
        assertEquals(0, ((ViewGroup) host.find("rlAds")).getChildCount());

        // EEA_USER stays true for the two cases below, so there the row changes come from the
        // install source and then from the purchase.
        pref("EEA_USER", true);
        openSettings();
        assertRows(true, true);

        pref("IS_FROM_PLAY_STORE", false);
        openSettings();
        assertRows(false, false);

        pref("IS_FROM_PLAY_STORE", true);
        // With ads removed both rows hide, even for a store install in the EEA.
        pref("REMOVE_ADS_KEY", true);
        openSettings();
        assertRows(false, false);
    }

    @Test
    public void removeAdsGoesThroughBillingWhichAnswersUnpaidAndAPendingPurchaseIsReported() {
        pref("IS_FROM_PLAY_STORE", true);
        // The billing client returns one pending ad_free purchase, so buying stores
        // IS_PURCHASE_PENDING instead of removing ads.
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
        // Without a purchase, ads are not removed and the remove-ads row stays visible.
        assertFalse(AppPref.getInstance(app).getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.VISIBLE, host.find("llInApp").getVisibility());
        assertEquals(Arrays.asList(app.getString(R.string.dialog_purchase_pending_title),
                app.getString(R.string.dialog_purchase_pending_message), app.getString(R.string.dialog_ok)), dialogTexts());
    }

    @Test
    public void withoutInternetTheConsentRemoveAdsAndPrivacyRowsShowTheNoInternetDialog() {
        pref("IS_FROM_PLAY_STORE", true);
        pref("EEA_USER", true);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openSettings();
        List<String> noInternet = Arrays.asList(app.getString(R.string.dialog_no_internet_title),
                app.getString(R.string.dialog_no_internet_message), app.getString(R.string.dialog_ok));
        for (String row : new String[]{"llConsent", "llInApp", "llPrivacy"}) {
            host.tap(row);
            // Every one of the three rows shows the same no-internet dialog; OK closes it and
            // settings stays on top.
            assertEquals(row, noInternet, dialogTexts());
            host.tap("android:button1");
            assertSame(row, SettingActivity.class, host.top().getClass());
        }
        // No consent form was fetched, so the shared consent field stays null.
        assertNull(AppConstants.consent);
    }

    @Test
    public void licencesShowTheAssetPageAndBackReturns() throws Exception {
        Activity settings = openSettings();
        host.tap("llLicenses");
        assertTrue(host.top() instanceof LicenseDetailActivity);
        assertEquals(app.getString(R.string.license_credits), AppHost.texts(host.find("tvToolbarTitle")).get(0));
        assertEquals("file:///android_asset/license/license.html", shadowOf((WebView) host.find("wvAll")).getLastLoadedUrl());
        // Reads the asset directly: read() returns -1 only at end of stream, so a result of 0 or
        // more proves the page exists with at least one byte.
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
        // The first click starts the consent fetch; runOneTask turns the looper just once, leaving
        // the answer still pending when the row is clicked again.
        host.find("llPrivacy").performClick();
        // The next turn of the looper, which lets taps through again; the answer is still on its way.
        shadowMainLooper().runOneTask();
        host.find("llPrivacy").performClick();
        host.run(1000);
        // Two entries, settings and one privacy page, show the two clicks together opened the page
        // only once.
        assertEquals(2, host.stack.size());
        assertTrue(host.top() instanceof PrivacyPolicyActivity);
        // The WebView loads the urlPp value from the consent data for this app.
        assertEquals(url, shadowOf((WebView) host.find("wvAll")).getLastLoadedUrl());
        // The app's web screen: the title in its toolbar, whose back button returns.
        assertEquals(app.getString(R.string.privacy_policy), AppHost.texts(host.find("tvToolbarTitle")).get(0));
        assertTrue(host.find("tbMain").isShown());
        // ivEnd is the toolbar's back button; it finishes the page and returns to the same
        // settings instance.
        host.tap("ivEnd");
        assertSame(settings, host.top());
        // With the policy now loaded, the click starts the page at once, and the started intent
        // carries urlPp in its "url" extra.
        host.find("llPrivacy").performClick();
        Intent started = shadowOf(settings).peekNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
    }

    @Test
    public void shareSendsTheShareMessage() {
        openSettings();
        host.tap("llShareApp");
        // The share tap sends a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_app_message), send.getStringExtra(Intent.EXTRA_TEXT));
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

    /**
     * Waits up to 10 s, for dialogs that open only after a network answer such as the store check.
     */
    private List<String> awaitDialog() {
        TestKit.await(host, 10000, () -> host.dialog() != null);
        return dialogTexts();
    }

    private List<String> dialogTexts() {
        // host.screen() is the failure message, so a missing dialog reports what was on screen
        // instead.
        assertNotNull(host.screen(), host.dialog());
        return AppHost.texts(host.dialog().getWindow().getDecorView());
    }

    /** The consent service's answer for this app, from the stand-in's data. */
    private static JsonObject consentAccount() throws Exception {
        // Path into consent.json: DGInfo, then the "Signal Strength" entry, then its account
        // object, which holds the title, button and urlPp values the tests expect.
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(LocalServers.DATA_DIR, "consent.json")))).getAsJsonObject();
        return all.getAsJsonObject("DGInfo").getAsJsonObject("Signal Strength").getAsJsonObject("account");
    }
}
