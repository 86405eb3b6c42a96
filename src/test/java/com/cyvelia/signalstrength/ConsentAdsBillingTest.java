/*
 * Tests the first launch of a Play Store install online: the consent dialog's texts, each of its
 * three choices, and the ads or purchase that follow. setUp starts the local servers, marks the
 * install as from the Play Store and reads the expected dialog strings from
 * stubs/data/consent.json. Each test launches the app, answers the dialog by tapping, then checks
 * the servers' recorded consent posts, the stored preferences and the ad views on the home and
 * settings screens. The two ad tests end by making the loaded interstitial fail to show.
 */
package com.cyvelia.signalstrength;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SettingActivity;
import com.cyvelia.signalstrength.datalayers.model.AdCodeModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.ads.AdManager;
import app.ads.AdxManager;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A Play Store install online: consent from the consent service, ads with consent, billing. */
@RunWith(AppTestRunner.class)
public class ConsentAdsBillingTest {

    private final AppHost host = new AppHost();
    /**
     * The handle LocalServers.start returns; its consent posts are counted before each choice so
     * that awaitPost sees only new ones.
     */
    private LocalServers servers;
    /**
     * The "account" object under DGInfo / "Signal Strength" in the consent file; the dialog must
     * show its strings, and the posts name "DGInfo" as accountName.
     */
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        servers = LocalServers.start();
        TestKit.installedFromPlayStore();
        String consent = new String(Files.readAllBytes(Paths.get("stubs/data/consent.json")), "UTF-8");
        // A missing level in this path makes getAsJsonObject return null and the chain throw, so
        // every test fails in setUp.
        account = JsonParser.parseString(consent).getAsJsonObject().getAsJsonObject("DGInfo")
                .getAsJsonObject("Signal Strength").getAsJsonObject("account");
    }

    @After
    public void tearDown() throws Exception {
        LocalServers.start();
    }

    /**
     * Waits up to 10000 ms of host time for a dialog holding the account's title and fails the
     * test if none opens. It looks the dialog up again for the return, since the lambda cannot
     * hand it out.
     */
    private Dialog consentDialog() {
        host.launch();
        String title = account.get("title").getAsString();
        assertTrue(TestKit.await(host, 10000, () -> TestKit.dialogWith(title) != null));
        return TestKit.dialogWith(title);
    }

    /**
     * before is the post count taken before the tap. For example, with before 0, this waits until
     * one post exists and returns get(0), the newest as a field-to-value map. It fails after 5000
     * ms.
     */
    private Map<String, String> awaitPost(int before) {
        assertTrue(TestKit.await(host, 5000, () -> servers.getConsentPosts().size() > before));
        return servers.getConsentPosts().get(servers.getConsentPosts().size() - 1);
    }

    private static View onlyAd(ViewGroup container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((AdView) container.getChildAt(0)).getText().toString());
        return container.getChildAt(0);
    }

    @Test
    public void personalisedChoiceIsStoredPostedAndAdMobAdsShow() throws Exception {
        int before = servers.getConsentPosts().size();
        List<String> shown = AppHost.texts(consentDialog().getWindow().getDecorView());
        for (String key : new String[]{"title", "careData", "askContinueData", "description", "button1", "button2", "button3"}) {
            assertTrue(key, shown.contains(account.get(key).getAsString()));
        }
        // The learnMore string holds two shown texts joined by "#". Each half must appear as its
        // own text; fewer than two parts throw ArrayIndexOutOfBoundsException.
        String[] learnMore = account.get("learnMore").getAsString().split("#");
        assertTrue(shown.contains(learnMore[0]) && shown.contains(learnMore[1]));
        // The ad codes came first, from the database file.
        assertEquals("admob", new Gson().fromJson(TestKit.pref().getValue("AD_CODE_DATA", ""), AdCodeModel.class).getAdtype());

        // "tvContinue" is the personalised choice, which is posted as button1.
        host.tap("tvContinue");
        assertEquals(Map.of("button", "button1", "packageName", TestKit.PACKAGE, "accountName", "DGInfo"), awaitPost(before));
        assertTrue(TestKit.pref().getValue("ADS_CONSENT_SET_KEY", false));
        assertFalse(TestKit.pref().getValue("SHOW_NON_PERSONALIZE_ADS_KEY", true));

        // The splash waits up to 15 s for its interstitial; the stand-in's arrives at once.
        host.run(1000);
        // The cast throws if the splash has not yet moved on to MainActivity.
        MainActivity main = (MainActivity) host.top();
        View rectangle = onlyAd(main.findViewById(R.id.rlAds));
        assertEquals(AdView.class, rectangle.getClass());
        // The unit IDs come from the AdMob codes read from the database file.
        assertEquals("placeholder-rectbanner-unit", ((AdView) rectangle).getAdUnitId());
        host.tap("llSetTheme");
        View banner = onlyAd(host.top().findViewById(R.id.rlAds));
        assertEquals("placeholder-banner-unit", ((AdView) banner).getAdUnitId());
        aFailedShowFetchesAnotherInterstitial(AdManager.class);
    }

    /** The loaded interstitial fails to show, as an expired one does: it is dropped and another loaded. */
    private void aFailedShowFetchesAnotherInterstitial(Class<?> manager) throws Exception {
        // interstitialAd is a static field, so it is read with a null receiver.
        Field slot = manager.getDeclaredField("interstitialAd");
        slot.setAccessible(true);
        // Gives the first interstitial load time to finish so that the field is set.
        host.run(100);
        InterstitialAd stale = (InterstitialAd) slot.get(null);
        // Calls the ad's own full-screen callback directly with error code 4, as an expired ad
        // reports.
        stale.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(4, "The ad has expired"));
        host.run(100);
        assertNotNull(slot.get(null));
        assertNotSame(stale, slot.get(null));
    }

    @Test
    public void nonPersonalisedChoiceWithoutTheDatabaseUsesDefaultCodesAndAdManager() throws Exception {
        // Points the database at a file that does not exist, so no ad codes are read and the app's
        // defaults apply.
        System.setProperty("firebase.database.file", Paths.get("target", "no-such-database.json").toAbsolutePath().toString());
        int before = servers.getConsentPosts().size();
        consentDialog();
        // "tvNonPersonalize" is posted as button2 and sets the non-personalised flag.
        host.tap("tvNonPersonalize");
        assertEquals("button2", awaitPost(before).get("button"));
        assertTrue(TestKit.pref().getValue("ADS_CONSENT_SET_KEY", false));
        assertTrue(TestKit.pref().getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false));

        host.run(1000);
        MainActivity main = (MainActivity) host.top();
        View rectangle = onlyAd(main.findViewById(R.id.rlAds));
        assertEquals(AdManagerAdView.class, rectangle.getClass());
        assertEquals("YOUR_AD_MANAGER_UNIT_ID_2", ((AdView) rectangle).getAdUnitId());
        host.tap("llSetTheme");
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals(AdManagerAdView.class, onlyAd(host.top().findViewById(R.id.rlAds)).getClass());
        aFailedShowFetchesAnotherInterstitial(AdxManager.class);
    }

    @Test
    public void inAppChoiceBuysAdFreeThenAdsAndBuyRowsGo() {
        int before = servers.getConsentPosts().size();
        consentDialog();
        // The user pays in the purchase flow the choice opens.
        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase("ad_free", Purchase.PurchaseState.PURCHASED, false, "token-in-app")));
        host.tap("tvInApp");
        assertTrue(TestKit.pref().getValue("REMOVE_ADS_KEY", false));
        assertFalse(TestKit.pref().getValue("ADS_CONSENT_SET_KEY", true));
        // Buying ad-free records no consent, so no post is sent and the count stays at before.
        assertEquals(before, servers.getConsentPosts().size());

        // Waits up to 4000 ms for the splash to hand over to the home screen.
        assertTrue(TestKit.await(host, 4000, () -> host.top() instanceof MainActivity));
        MainActivity main = (MainActivity) host.top();
        assertEquals(View.GONE, main.findViewById(R.id.rlAds).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ivInApp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivBigHand).getVisibility());
        host.tap("llSetTheme");
        assertEquals(View.GONE, host.top().findViewById(R.id.llInApp).getVisibility());
        // The settings screen keeps its ad container but adds no ad to it.
        assertEquals(0, ((ViewGroup) host.top().findViewById(R.id.rlAds)).getChildCount());
    }

    @Test
    public void restoreOnStartCompletesAPendingPurchase() {
        // A purchase left pending before this launch; the restore on start must complete it
        // without showing the pending dialog.
        TestKit.pref().setValue("IS_PURCHASE_PENDING", true);
        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase("ad_free", Purchase.PurchaseState.PURCHASED, false, "token-restore")));
        host.launch();
        assertTrue(TestKit.await(host, 4000, () -> host.top() instanceof MainActivity));
        assertTrue(TestKit.pref().getValue("REMOVE_ADS_KEY", false));
        assertFalse(TestKit.pref().getValue("IS_PURCHASE_PENDING", true));
        assertNull(TestKit.dialogWith(TestKit.app().getString(R.string.dialog_purchase_pending_title)));
    }
}
