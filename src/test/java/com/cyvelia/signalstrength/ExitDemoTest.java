/*
 * Drives the home, exit and demo screens through AppHost against the local servers and checks them
 * against the ads answer those servers give. The first test checks that the answer is stored in
 * the data file and that four distinct promoted apps are shown. It then follows one app to its
 * store, opens the privacy policy, and checks both exit buttons. The remaining tests cover trimmed
 * ad data, removed ads, and a status change. The status-change test builds its own maker service
 * and proxy and points `http.proxyPort` at that proxy, so `tearDown` has to stop them before it
 * starts the shared servers again.
 */
package com.cyvelia.signalstrength;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.activity.PrivacyPolicyActivity;
import com.cyvelia.signalstrength.activities.DemoActivity;
import com.cyvelia.signalstrength.activities.ExitActivity;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.ads.DataFileUtils;
import localserver.LocalServers;
import localserver.MakerService;
import localserver.ProxyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The server ads on the home screen, the exit screen, and the demo screen and banner. */
@RunWith(AppTestRunner.class)
public class ExitDemoTest {

    /**
     * Holds the activity stack that the test drives, plus `outside`, a list of intents that left
     * the app (store and browser links), which is read through `getDataString`.
     */
    private final AppHost host = new AppHost();
    /**
     * Set only by the status-change test and left null elsewhere, so `tearDown` can tell whether
     * there is anything to stop.
     */
    private MakerService changedService;
    private ProxyServer changedProxy;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    @After
    public void tearDown() throws Exception {
        // The two fields are always assigned together, so checking the proxy alone is enough; the
        // proxy is stopped before the service it forwards to.
        if (changedProxy != null) {
            changedProxy.stop();
            changedService.stop();
        }
        // Runs after every test, including the ones that overwrote `http.proxyPort` with the
        // changed proxy's port.
        LocalServers.start();
    }

    private String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    private String lastOutsideUrl() {
        // Takes the last intent sent out of the app; it throws if no intent has left yet.
        return host.outside.get(host.outside.size() - 1).getDataString();
    }

    @Test
    public void exitScreenPromotesAppsFromTheServerAdsAndClosesTheApp() throws Exception {
        JsonObject answer = TestKit.adsAnswer();
        Map<String, String> storeUrls = new HashMap<>();
        // Maps each app name in the first category to its store URL, so each tile's label can be
        // checked and then followed to its link.
        for (JsonElement app : answer.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("adsOfThisCategory")) {
            storeUrls.put(app.getAsJsonObject().get("appName").getAsString(), app.getAsJsonObject().get("playStoreUrl").getAsString());
        }
        MainActivity main = TestKit.home(host);
        // The home screen fetches the ads in the background, so the test waits until the data file
        // holds text before parsing it.
        assertTrue(TestKit.await(host, 5000, () -> !DataFileUtils.readDataFile(main).isEmpty()));
        JsonObject stored = JsonParser.parseString(DataFileUtils.readDataFile(main)).getAsJsonObject();
        assertEquals(answer.get("privacyUrl"), stored.get("privacyUrl"));
        assertEquals(answer.get("data"), stored.get("data"));
        // The default passed here is true, so this assertion passes only if the app actually wrote
        // false.
        assertFalse(TestKit.pref().getValue("isStatusChanged", true));

        host.back();
        assertEquals(ExitActivity.class, host.top().getClass());
        List<String> shown = new ArrayList<>();
        // The exit screen has four ad slots, `tvAds1` to `tvAds4`.
        for (int i = 1; i <= 4; i++) {
            shown.add(text("tvAds" + i));
        }
        assertTrue(shown.toString(), storeUrls.keySet().containsAll(shown));
        // All four labels must differ; collapsing them into a set would expose any repeated app.
        assertEquals(4, new HashSet<>(shown).size());
        assertTrue(host.find("llAds4").isShown());

        host.tap("llAds1");
        // The confirmation message is the app's string formatted with the first tile's name.
        assertNotNull(TestKit.dialogWith(TestKit.app().getString(R.string.dialog_navigate_message, shown.get(0))));
        // `android:button1` is the dialog's positive button; confirming it sends the store link
        // out of the app.
        host.tap("android:button1");
        assertEquals(storeUrls.get(shown.get(0)), lastOutsideUrl());

        host.tap("rlPolicy");
        assertEquals(PrivacyPolicyActivity.class, host.top().getClass());
        assertEquals(answer.get("privacyUrl").getAsString(), host.top().getIntent().getStringExtra("url"));
        host.back();
        host.tap("btnNo");
        // "No" finishes only the exit screen, so the same home instance is back on top.
        assertSame(main, host.top());
        host.back();
        host.tap("btnYes");
        // "Yes" closes the app, leaving the stack empty and `top()` null.
        assertNull(host.top());
    }

    /** Three promoted apps fill the first row; the second stays hidden. */
    @Test
    public void threePromotedAppsFillTheFirstRow() throws Exception {
        JsonObject answer = TestKit.adsAnswer();
        JsonArray apps = answer.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("adsOfThisCategory");
        // Removes index 3 until exactly three apps remain; a list that already has three or fewer
        // is left unchanged.
        while (apps.size() > 3) {
            apps.remove(3);
        }
        // Writes the data file directly, so the exit screen can be started on its own without the
        // home screen fetching anything.
        DataFileUtils.writeDataFile(TestKit.app(), answer.toString());
        host.start(new Intent(TestKit.app(), ExitActivity.class));
        assertTrue(host.find("llAds2").isShown());
        assertFalse(host.find("llHorizontal2").isShown());
    }

    @Test
    public void withAdsRemovedTheExitScreenShowsNoAds() {
        // Set before home opens, so the exit screen is built with ads removed from the start.
        TestKit.pref().setValue("REMOVE_ADS_KEY", true);
        MainActivity main = TestKit.home(host);
        assertTrue(TestKit.await(host, 5000, () -> !DataFileUtils.readDataFile(main).isEmpty()));
        host.back();
        assertEquals(ExitActivity.class, host.top().getClass());
        assertFalse(host.find("rlAdLayout").isShown());
        // With ads removed, the first slot is never filled and stays empty.
        assertEquals("", text("tvAds1"));
    }

    @Test
    public void aStatusChangeFromTheServerLeadsToTheDemoScreenAndBanner() throws Exception {
        // The maker's service announcing a status change, on its own proxy.
        JsonObject answer = TestKit.adsAnswerWithStatusChange();
        JsonObject change = answer.getAsJsonObject("changeStatus");
        // A fresh temporary directory laid out like the shared service's data: `ads.json` keyed by
        // the app key, plus the consent file and the one logo.
        Path data = Files.createTempDirectory("changed-service");
        JsonObject ads = new JsonObject();
        ads.add(TestKit.APP_KEY, answer);
        Files.write(data.resolve("ads.json"), ads.toString().getBytes("UTF-8"));
        Files.copy(Paths.get("stubs/data/consent.json"), data.resolve("consent.json"));
        Files.createDirectory(data.resolve("logos"));
        Files.copy(Paths.get("stubs/data/logos/pocket-compass.png"), data.resolve("logos/pocket-compass.png"));
        changedService = new MakerService(data);
        // Only `service.example:80` is routed, and it goes to the changed service's own port.
        changedProxy = new ProxyServer(Map.of("service.example:80", changedService.getPort()));
        // Redirects the JVM's HTTP proxy to the changed proxy; `tearDown` deals with this
        // afterwards.
        System.setProperty("http.proxyPort", String.valueOf(changedProxy.getPort()));
        TestKit.pref().setValue("ADS_CONSENT_SET_KEY", true);

        host.start(new Intent(TestKit.app(), MainActivity.class));
        // The demo screen appears only after the background fetch, hence the wait.
        assertTrue(TestKit.await(host, 5000, () -> host.top() instanceof DemoActivity));
        // A single entry means the demo screen replaced home instead of being stacked on top of
        // it.
        assertEquals(1, host.stack.size());
        assertTrue(TestKit.pref().getValue("isStatusChanged", false));
        assertEquals(change, JsonParser.parseString(DataFileUtils.readDataFile(host.top())).getAsJsonObject().get("changeStatus"));
        assertEquals("Signal Meter", text("tvName"));
        assertEquals("Get it now", text("tvNavigate"));
        assertEquals(change.get("description").getAsString(), text("tvDescription"));
        // The logo loads asynchronously, so the test waits until the image has a drawable.
        assertTrue(TestKit.await(host, 5000, () -> ((ImageView) host.find("ivLogo")).getDrawable() != null));
        String storeUrl = change.get("playStoreUrl").getAsString();
        host.tap("tvNavigate");
        assertEquals(storeUrl, lastOutsideUrl());

        host.tap("tvSkip");
        MainActivity main = (MainActivity) host.top();
        // Skip reopens home with `comeFromDemo` set, which is how home knows where it came from.
        assertTrue(main.getIntent().getBooleanExtra("comeFromDemo", false));
        // The server still announces the change: home stays, showing the demo banner.
        host.run(2000);
        assertSame(main, host.top());
        // The demo banner is inflated as the first child of `rlAds`.
        View banner = ((ViewGroup) main.findViewById(R.id.rlAds)).getChildAt(0);
        assertEquals("Signal Meter", ((TextView) banner.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Get it now", ((TextView) banner.findViewById(R.id.tvNavigate)).getText().toString());
        banner.performClick();
        // Gives the click's posted work time to run before the outgoing link is read.
        host.run(100);
        assertEquals(storeUrl, lastOutsideUrl());
    }
}
