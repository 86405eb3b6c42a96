/*
 * Drives the network info screen through AppHost, using fake SIMs, cells, Wi-Fi and network state
 * built by Device. It checks each card's name, type text, dBm value, ring colour, ring maximum and
 * network icon. setUp grants phone and location permissions and turns GPS on, so the home tile
 * opens the screen directly. Each test adds subscriptions to subs and sets cells before opening
 * the screen, then runs the clock 600 ms so the cards are filled. Later changes reach the screen
 * through a signal-strength report on a SIM's telephony shadow, a refresh tap, or an airplane or
 * network change followed by a clock run.
 */
package com.cyvelia.signalstrength;

import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.NetworkInfoActivity;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServers;

import static com.cyvelia.signalstrength.Device.color;
import static com.cyvelia.signalstrength.Device.icon;
import static com.cyvelia.signalstrength.Device.ring;
import static com.cyvelia.signalstrength.Device.shown;
import static com.cyvelia.signalstrength.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NetworkInfoTest {

    private final AppHost host = new AppHost();
    /**
     * Device.sim adds each fake SIM to this list, so SIMs build up within one test.
     */
    private final List<SubscriptionInfo> subs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        Device.grantPhoneAndLocation();
        Device.gps(true);
    }

    /** Returns SIM 1's manager. */
    private TelephonyManager twoSims(int lteDbm, int gsmDbm) {
        // Each SIM carries the same two network codes as one of the cells. This pairs the LTE cell
        // with SIM 1 and the GSM cell with SIM 2, as the first test's type texts show.
        TelephonyManager sim1 = Device.sim(subs, 1, 0, "Alpha", "310", "260");
        Device.sim(subs, 2, 1, "Beta", "262", "01");
        Device.cells(Device.lte(6300, lteDbm, 123456, 20000, "310", "260"), Device.gsm(62, gsmDbm, 4321, 77, "262", "01"));
        return sim1;
    }

    /**
     * Taps refresh and runs the clock 600 ms, the same time the tests allow the screen to fill
     * when it opens.
     */
    private void refresh() {
        host.tap("ivRefresh");
        host.run(600);
    }

    @Test
    public void cardsShowWifiAndEachSimWithTheirBands() throws Exception {
        twoSims(-115, -105);
        // The frequency of 5180 MHz is 5 GHz channel 36, which the subtext shows as "Channel 36".
        Device.wifi("HomeNet", -58, 5180, 433, "192.168.1.23", "aa:bb:cc:dd:ee:ff");
        assertTrue(Device.openFromHome(host, "llNetworkInfo") instanceof NetworkInfoActivity);
        host.run(600);

        assertEquals("HomeNet", text(host, "tvWifiName"));
        assertEquals("Channel 36", text(host, "tvWifiSubText"));
        assertEquals("-58", text(host, "tvCircleProgress"));
        assertEquals(color(R.color.color_circle_progress_sim2), ring(host, "circleProgressWifi"));
        // The Wi-Fi ring's maximum is the absolute value of the reading: -58 gives 58.
        assertEquals(58f, ((CircularProgressBar) host.find("circleProgressWifi")).getProgressMax(), 0f);

        assertEquals("SIM 1: Alpha", text(host, "tvSim1Name"));
        assertEquals("Network type: LTE", text(host, "tvSim1SubText"));
        assertEquals("-115", text(host, "tvCircleProgressSim1"));
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressSim1"));
        // An LTE cell gives the 4G icon; the GSM cell below gives the 2G icon.
        assertEquals(R.drawable.ic_4g, icon(host, "ivNetSim1"));

        assertEquals("SIM 2: Beta", text(host, "tvSim2Name"));
        assertEquals("Network type: GSM", text(host, "tvSim2SubText"));
        assertEquals("-105", text(host, "tvCircleProgressSim2"));
        // -105 on GSM gets a third colour, different from both the fair and the good colour.
        assertEquals(color(R.color.color_circle_progress_dbm), ring(host, "circleProgressSim2"));
        assertEquals(R.drawable.ic_2g, icon(host, "ivNetSim2"));
        assertFalse(shown(host, "tvNoDataFound"));
    }

    @Test
    public void oneSimInTheSecondSlotHasTheOnlySimCard() {
        // There is only one SIM, subscription 5 in slot 1. It fills the SIM 2 card, and the SIM 1
        // card stays hidden.
        Device.sim(subs, 5, 1, "Gamma", "234", "15");
        Device.cells(Device.gsm(17, -93, 11, 22, "234", "15"));
        // Mobile data is the network and no Wi-Fi is set up, so the Wi-Fi card is hidden.
        Device.mobileData();
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);

        assertFalse(shown(host, "cvSim1"));
        assertFalse(shown(host, "cvWifi"));
        assertTrue(shown(host, "cvSim2"));
        assertEquals("SIM 2: Gamma", text(host, "tvSim2Name"));
        assertEquals("Network type: GSM", text(host, "tvSim2SubText"));
        assertEquals("-93", text(host, "tvCircleProgressSim2"));
        // -93 on GSM takes the sim1 colour, the same as the fair -100 on GSM later on. So the
        // colour follows the value and the scale, not the card.
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressSim2"));
    }

    @Test
    public void aSimOneReportWithTwoReadingsLeavesTheSim2Card() {
        // No cells are set here. Readings arrive only as signal-strength reports on each SIM's
        // telephony shadow after the screen has opened.
        TelephonyManager sim1 = Device.sim(subs, 1, 0, "Alpha", "310", "260");
        TelephonyManager sim2 = Device.sim(subs, 2, 1, "Beta", "262", "01");
        Device.mobileData();
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);

        // A report on SIM 2's manager updates the SIM 2 card at once, with no clock run.
        shadowOf(sim2).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-88).build())).build());
        assertEquals("-88", text(host, "tvCircleProgressSim2"));
        // SIM 1 on GSM and LTE at once: both readings are its own.
        shadowOf(sim1).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build(),
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())).build());
        // The SIM 1 report carries both a GSM and an LTE reading, yet neither reaches the SIM 2
        // card.
        assertEquals("-88", text(host, "tvCircleProgressSim2"));
    }

    @Test
    public void signalAfterTheSimsAreGoneAndListenersAfterLeaving() throws Exception {
        TelephonyManager sim1 = twoSims(-95, -81);
        Device.mobileData();
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);

        // The SIMs are removed; the platform then has no active subscription list.
        shadowOf(Device.app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        shadowOf(sim1).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-99).build())).build());
        // With no active subscription list the SIM 1 report is not applied, so the card keeps its
        // first value, -95.
        assertEquals("-95", text(host, "tvCircleProgressSim1"));

        host.back();
        assertTrue(host.top() instanceof MainActivity);
        // Leaving the screen leaves no listeners registered on SIM 1's manager.
        assertTrue(Device.listeners(sim1).isEmpty());
    }

    @Test
    public void theDataSimTakesTheNameOfTheDataNetworkType() {
        // Both cells at -100 dBm: good on the LTE scale, fair on the GSM scale.
        Device.sim(subs, 1, 0, "Alpha", "310", "260");
        Device.sim(subs, 2, 1, "Beta", "262", "01");
        // The GSM cell carries SIM 1's codes and the LTE cell carries SIM 2's, the reverse of
        // twoSims.
        Device.cells(Device.gsm(62, -100, 4321, 77, "310", "260"), Device.lte(6300, -100, 123456, 20000, "262", "01"));
        Device.mobileData();
        TelephonyManager phone = Device.telephony();
        // Subscription 1 is the default data SIM with a device type of LTE. SIM 1's card therefore
        // shows LTE and rates its GSM cell's -100 on the LTE scale, which gives the good colour.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);
        assertEquals("Network type: LTE", text(host, "tvSim1SubText"));
        assertEquals(color(R.color.color_circle_progress_sim2), ring(host, "circleProgressSim1"));

        // "Unknown" keeps the type of the SIM's own cell.
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        // With the type unknown, SIM 1 falls back to its GSM cell, where -100 is fair.
        refresh();
        assertEquals("Network type: GSM", text(host, "tvSim1SubText"));
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressSim1"));

        // On SIM 2, "GSM" and "EDGE" put its LTE cell on the GSM scale.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        refresh();
        // EDGE, and GSM below, move SIM 2's LTE reading of -100 to the fair colour of the GSM
        // scale.
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressSim2"));
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
        refresh();
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressSim2"));
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        refresh();
        // LTE puts it back on the LTE scale, where -100 is good.
        assertEquals(color(R.color.color_circle_progress_sim2), ring(host, "circleProgressSim2"));
    }

    @Test
    public void refreshWithGpsOffGoesThroughLocationSettings() {
        twoSims(-95, -81);
        Device.mobileData();
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);
        assertEquals("-95", text(host, "tvCircleProgressSim1"));

        // GPS goes off and SIM 1's cell moves to -99, both after the screen has opened.
        Device.gps(false);
        Device.cells(Device.lte(6300, -99, 123456, 20000, "310", "260"), Device.gsm(62, -81, 4321, 77, "262", "01"));
        host.tap("ivRefresh");
        // With GPS off, refresh shows a dialog instead of reading the cells, so the card still
        // shows -95.
        assertNotNull(host.dialog());
        assertEquals("-95", text(host, "tvCircleProgressSim1"));
        host.tap("android:button1");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        // Back from the settings, the cards are read again.
        host.run(600);
        assertTrue(shown(host, "cvSim1"));
        // The new -99 appears only after the return from settings.
        assertEquals("-99", text(host, "tvCircleProgressSim1"));
    }

    @Test
    public void airplaneModeOrNoNetworkShowsTheNoDataView() throws Exception {
        twoSims(-95, -81);
        Device.wifi("HomeNet", -58, 5180, 433, "192.168.1.23", "aa:bb:cc:dd:ee:ff");
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);

        // 300 ms after airplane mode turns on, every card and the refresh button are hidden, and
        // the no-data text and icon are shown.
        Device.airplane(true);
        host.run(300);
        assertTrue(shown(host, "tvNoDataFound"));
        assertTrue(shown(host, "ivNoNetwork"));
        assertFalse(shown(host, "ivRefresh"));
        assertFalse(shown(host, "cvWifi"));
        assertFalse(shown(host, "cvSim1"));
        assertFalse(shown(host, "cvSim2"));

        Device.airplane(false);
        // 800 ms after airplane mode turns off, the Wi-Fi and SIM 1 cards are back.
        host.run(800);
        assertFalse(shown(host, "tvNoDataFound"));
        assertTrue(shown(host, "cvWifi"));
        assertTrue(shown(host, "cvSim1"));

        // No network and no SIM.
        host.back();
        // SIMs and network are removed while home is on top, so the screen opens into an empty
        // state.
        Device.noSims();
        Device.noNetwork();
        // Running 1500 ms clears the home screen's window for a second tile tap, so the tap below
        // is accepted.
        host.run(1500);
        host.tap("llNetworkInfo");
        host.run(600);
        assertTrue(shown(host, "tvNoDataFound"));
        assertFalse(shown(host, "cvWifi"));
        assertFalse(shown(host, "cvSim1"));
        assertFalse(shown(host, "cvSim2"));
    }
}
