/*
 * Checks the signal gauge screen opened from home's signal tile, with SIMs, cells, Wi-Fi, GPS and
 * permissions set through the Device helpers before it opens, since the screen reads that state as
 * it starts. A test selects a panel for SIM 1, SIM 2 or Wi-Fi and reads the gauge text, needle,
 * labels and icons. Later changes reach the open screen through a SIM's signal strength callback,
 * a finished Wi-Fi scan, airplane mode, a lifecycle round trip or a network broadcast, each
 * followed by host.run so the work they post completes. The advanced view persists in AppPref's
 * advance_mode.
 */
package com.cyvelia.signalstrength;

import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.activities.SignalActivity;
import com.github.anastr.speedviewlib.SpeedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServers;

import static com.cyvelia.signalstrength.Device.color;
import static com.cyvelia.signalstrength.Device.icon;
import static com.cyvelia.signalstrength.Device.shown;
import static com.cyvelia.signalstrength.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SignalTest {

    /**
     * Subscriptions added by Device.sim collect here; a new list comes with each test instance, so
     * SIMs never carry over between tests.
     */
    private final AppHost host = new AppHost();
    private final List<SubscriptionInfo> subs = new ArrayList<>();
    /**
     * SIM 1's telephony manager, kept to push signal strength reports to it and to check its
     * listeners after the screen closes.
     */
    private TelephonyManager sim1;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        Device.grantPhoneAndLocation();
        Device.gps(true);
    }

    /** SIM 1 on LTE, SIM 2 on GSM, Wi-Fi connected on 5 GHz. */
    private void twoSimsAndWifi() throws Exception {
        // Arguments are the list, subscription id, slot, the name the gauge shows, then two codes
        // that match the last two arguments of that SIM's cell below.
        sim1 = Device.sim(subs, 1, 0, "Alpha", "310", "260");
        Device.sim(subs, 2, 1, "Beta", "262", "01");
        // The LTE cell's first two values, 6300 and -95, come back as "ARFCN 6300" and the "-95"
        // reading; the GSM cell's 62 and -81 likewise.
        Device.cells(Device.lte(6300, -95, 123456, 20000, "310", "260"), Device.gsm(62, -81, 4321, 77, "262", "01"));
        Device.wifi("HomeNet", -58, 5180, 433, "192.168.1.23", "aa:bb:cc:dd:ee:ff");
    }

    /**
     * The needle is compared with a delta of 0, so it must equal the reading exactly.
     */
    private float needle() {
        return ((SpeedView) host.find("speedView")).getSpeed();
    }

    private int textColor(String id) {
        return ((TextView) host.find(id)).getCurrentTextColor();
    }

    @Test
    public void gaugeShowsEachSimAndWifiFromItsPanel() throws Exception {
        twoSimsAndWifi();
        assertTrue(Device.openFromHome(host, "llSignalStrength") instanceof SignalActivity);

        // SIM 1 is selected on opening: its LTE cell shows 4G with the RSRP label, while SIM 2's
        // GSM cell shows 2G and RSSI once chosen.
        assertEquals("-95", text(host, "tvSpeed"));
        assertEquals(-95f, needle(), 0f);
        assertEquals("4G", text(host, "tvdbm"));
        assertEquals("Alpha", text(host, "tvAccessPoint"));
        assertEquals("RSRP", text(host, "tvRssi"));
        assertEquals(R.drawable.ic_4g, icon(host, "ivSim1NoSelected"));
        assertEquals(R.drawable.ic_2g, icon(host, "ivSim2NoSelected"));

        host.tap("llSim2NoSelected");
        // The selected panel's name takes the heading colour and the other panel's the operator
        // colour.
        assertEquals(color(R.color.color_heading), textColor("tvSim2NoSelected"));
        assertEquals(color(R.color.color_operator_text), textColor("tvSim1NoSelected"));
        assertEquals("-81", text(host, "tvSpeed"));
        assertEquals(-81f, needle(), 0f);
        assertEquals("2G", text(host, "tvdbm"));
        assertEquals("Beta", text(host, "tvAccessPoint"));
        assertEquals("RSSI", text(host, "tvRssi"));

        host.tap("llWifiNoSelected");
        // Wi-Fi values appear only after the scan result is delivered and 300 ms run.
        Device.scanFinished();
        host.run(300);
        assertEquals("-58", text(host, "tvSpeed"));
        assertEquals(-58f, needle(), 0f);
        assertEquals("Wi-Fi", text(host, "tvdbm"));
        assertEquals("HomeNet", text(host, "tvAccessPoint"));
        assertEquals(R.drawable.ic_wifi, icon(host, "ivWifi"));
    }

    @Test
    public void advancedViewShowsChannelsAndIsKept() throws Exception {
        twoSimsAndWifi();
        Device.openFromHome(host, "llSignalStrength");
        assertFalse(shown(host, "tvChannel"));

        host.tap("radioAdvance");
        // Advanced mode is stored as 2; normal mode is stored as 1, as checked later.
        assertEquals(2, AppPref.getInstance(Device.app()).getValue("advance_mode", 0));
        assertEquals("ARFCN 6300", text(host, "tvChannel"));
        assertEquals("LTE", text(host, "tvNetworkType"));
        assertEquals("dBm", text(host, "tvdbm"));
        host.tap("llSim2NoSelected");
        assertEquals("ARFCN 62", text(host, "tvChannel"));
        assertEquals("GSM", text(host, "tvNetworkType"));
        host.tap("llWifiNoSelected");
        Device.scanFinished();
        host.run(300);
        // Worked case: 5 GHz channel = (5180 − 5000) / 5 = 36.
        assertEquals("Channel 36", text(host, "tvChannel"));
        assertEquals("5180 MHz", text(host, "tvFrequency"));
        assertEquals("433 Mbps", text(host, "tvLinkSpeeed"));

        // Left and opened again, the screen comes back in the advanced view.
        host.back();
        host.run(1500);
        host.tap("llSignalStrength");
        assertTrue(((RadioButton) host.find("radioAdvance")).isChecked());
        assertTrue(shown(host, "tvChannel"));
        assertEquals("ARFCN 6300", text(host, "tvChannel"));

        // Switching back to normal hides the channel row and restores the 4G label where advanced
        // shows dBm.
        host.tap("radioNormal");
        assertEquals(1, AppPref.getInstance(Device.app()).getValue("advance_mode", 0));
        assertFalse(shown(host, "tvChannel"));
        assertEquals("4G", text(host, "tvdbm"));
    }

    @Test
    public void signalStrengthCallbackRefreshesTheReading() throws Exception {
        twoSimsAndWifi();
        Device.openFromHome(host, "llSignalStrength");
        assertEquals("-95", text(host, "tvSpeed"));

        // The cell weakens; the modem reports it through the SIM's signal strength callback.
        Device.cells(Device.lte(6300, -120, 123456, 20000, "310", "260"), Device.gsm(62, -81, 4321, 77, "262", "01"));
        // Only RSRP is set, to -120, matching the cell list updated above; the gauge follows the
        // callback's value after the 100 ms run.
        shadowOf(sim1).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-120).build())).build());
        host.run(100);
        assertEquals("-120", text(host, "tvSpeed"));
        assertEquals(-120f, needle(), 0f);
    }

    @Test
    public void comingBackKeepsTheSelectionAndLeavingStopsListening() throws Exception {
        twoSimsAndWifi();
        Device.openFromHome(host, "llSignalStrength");
        host.tap("llSim2NoSelected");

        // The user goes to the home screen and back; the cells are read again.
        host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
        host.run(300);
        assertEquals("Beta", text(host, "tvAccessPoint"));
        assertEquals("-81", text(host, "tvSpeed"));

        host.back();
        // An empty listener list shows leaving the screen unregistered its signal strength
        // callback on SIM 1.
        assertTrue(Device.listeners(sim1).isEmpty());
    }

    @Test
    public void aSimOneReportWithTwoReadingsLeavesSimTwo() throws Exception {
        sim1 = Device.sim(subs, 1, 0, "Alpha", "310", "260");
        TelephonyManager sim2 = Device.sim(subs, 2, 1, "Beta", "262", "01");
        Device.mobileData();
        Device.openFromHome(host, "llSignalStrength");
        host.tap("llSim2NoSelected");

        // SIM 2's report is delivered first so the gauge holds -88; SIM 1's report with both a GSM
        // and an LTE reading must not replace it.
        shadowOf(sim2).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-88).build())).build());
        // SIM 1 on GSM and LTE at once: both readings are its own.
        shadowOf(sim1).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build(),
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())).build());
        host.run(100);
        assertEquals("-88", text(host, "tvSpeed"));
    }

    @Test
    public void noCellInfoFromTheModemStillShowsTheSims() throws Exception {
        twoSimsAndWifi();
        // A null cell list from the modem must still leave SIM 1's name on screen.
        shadowOf(Device.telephony()).setAllCellInfo(null);
        Device.openFromHome(host, "llSignalStrength");
        assertEquals("Alpha", text(host, "tvAccessPoint"));
    }

    @Test
    public void oneSimInTheSecondSlotIsTheOnlyPanelAndSelected() throws Exception {
        // One SIM, in slot 1, with advance_mode preset to 2, so the channel and network type rows
        // show straight away.
        Device.sim(subs, 5, 1, "Gamma", "234", "15");
        Device.cells(Device.lte(1850, -101, 99, 10000, "234", "15"));
        Device.mobileData();
        AppPref.getInstance(Device.app()).setValue("advance_mode", 2);
        Device.openFromHome(host, "llSignalStrength");

        assertFalse(shown(host, "llSim1NoSelected"));
        assertTrue(shown(host, "llSim2NoSelected"));
        assertEquals("-101", text(host, "tvSpeed"));
        assertEquals("Gamma", text(host, "tvAccessPoint"));
        assertEquals("ARFCN 1850", text(host, "tvChannel"));
        assertEquals("LTE", text(host, "tvNetworkType"));
    }

    @Test
    public void sim2WithoutARegisteredCellTakesItsNetworkTypeName() throws Exception {
        Device.sim(subs, 1, 0, "Alpha", "310", "260");
        TelephonyManager sim2 = Device.sim(subs, 2, 1, "Beta", "262", "01");
        // No cell is registered for SIM 2, so its network type comes from the telephony manager:
        // LTE, with RSRP, 4G, ARFCN 0, and the name stored under secondSimNetworkType.
        shadowOf(sim2).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Device.mobileData();
        AppPref.getInstance(Device.app()).setValue("advance_mode", 2);
        Device.openFromHome(host, "llSignalStrength");

        host.tap("llSim2NoSelected");
        assertEquals("LTE", text(host, "tvNetworkType"));
        assertEquals("RSRP", text(host, "tvRssi"));
        assertEquals("ARFCN 0", text(host, "tvChannel"));
        assertEquals(R.drawable.ic_4g, icon(host, "ivSim2NoSelected"));
        assertEquals("LTE", AppPref.getInstance(Device.app()).getValue("secondSimNetworkType", ""));
    }

    @Test
    public void airplaneModeShowsNoService() throws Exception {
        twoSimsAndWifi();
        Device.openFromHome(host, "llSignalStrength");

        Device.airplane(true);
        // The 2200 ms run lets the screen react to airplane mode; the text reads "0" while the
        // needle rests at -90.
        host.run(2200);
        assertEquals("No service", text(host, "tvAccessPoint"));
        assertEquals("0", text(host, "tvSpeed"));
        assertEquals(-90f, needle(), 0f);
        assertFalse(shown(host, "clData"));
        assertFalse(shown(host, "radioGroup"));
        assertFalse(shown(host, "llSim1NoSelected"));
        assertFalse(shown(host, "llWifiNoSelected"));

        // Once airplane mode is off, 300 ms is enough for the panels and SIM 1's name to return.
        Device.airplane(false);
        host.run(300);
        assertTrue(shown(host, "clData"));
        assertTrue(shown(host, "llSim2NoSelected"));
        assertEquals("Alpha", text(host, "tvAccessPoint"));

        // Opened while airplane mode is on, the screen shows no service at once.
        Device.airplane(true);
        host.run(2200);
        // Leaving and reopening with airplane mode still on shows no service as soon as the screen
        // opens.
        host.back();
        host.tap("llSignalStrength");
        assertEquals("No service", text(host, "tvAccessPoint"));
        assertFalse(shown(host, "clData"));
    }

    @Test
    public void backShowsAnInterstitial() throws Exception {
        twoSimsAndWifi();
        // A store install whose user gave ad consent (as the splash stored them); the ad codes
        // come from the database at the first network broadcast of the process.
        AppPref.getInstance(Device.app()).setValue("IS_FROM_PLAY_STORE", true);
        AppPref.getInstance(Device.app()).setValue("ADS_CONSENT_SET_KEY", true);
        // Sends the network broadcast after the consent flags are set, so the ad codes load for a
        // consenting store install.
        Device.networkChanged();
        Device.openFromHome(host, "llSignalStrength");
        // 500 ms lets the interstitial load before it is read.
        host.run(500);
        Object loaded = interstitial();
        assertNotNull(loaded);

        // ivEnd, the toolbar back button, returns to home after the ad.
        host.tap("ivEnd");
        assertTrue(host.top() instanceof MainActivity);
        // Shown, the ad leaves its slot and the next one is loaded in its place.
        assertNotNull(interstitial());
        // A different object in the slot proves the shown ad was replaced by a newly loaded one.
        assertNotSame(loaded, interstitial());
    }

    private static Object interstitial() throws Exception {
        // interstitialAd is a private static field of AdManager, so it is read by reflection with
        // get(null).
        java.lang.reflect.Field field = Class.forName("app.ads.AdManager").getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field.get(null);
    }
}
