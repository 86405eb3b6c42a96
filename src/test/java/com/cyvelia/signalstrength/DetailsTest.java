/*
 * Tests the SIM 1, SIM 2 and Wi-Fi detail screens opened from the network info screen. setUp gives
 * the phone two SIMs with an LTE and a GSM serving cell, a 5 GHz Wi-Fi connection with DHCP
 * addresses, phone and location grants and GPS on, then opens network info from home. Each test
 * taps a card and compares texts, ring colour, icons and visibility, read through Device helpers,
 * with the values set there. Some tests first take state away (cell info, SIMs, GPS, network) to
 * check the screens' fallbacks and location prompts.
 */
package com.cyvelia.signalstrength;

import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;

import com.cyvelia.signalstrength.activities.NetworkInfoActivity;
import com.cyvelia.signalstrength.activities.Sim1DetailsActivity;
import com.cyvelia.signalstrength.activities.Sim2DetailsActivity;
import com.cyvelia.signalstrength.activities.WifiDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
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
public class DetailsTest {

    private final AppHost host = new AppHost();
    /**
     * Filled by Device.sim with one subscription per SIM, in call order.
     */
    private final List<SubscriptionInfo> subs = new ArrayList<>();
    /**
     * Kept after creation so that DHCP addresses and 5 GHz support can be added to the same
     * manager.
     */
    private WifiManager wifi;

    /** SIM 1 at home on LTE, SIM 2 roaming on GSM, Wi-Fi connected on 5 GHz; network info open. */
    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        Device.grantPhoneAndLocation();
        Device.gps(true);
        // Subscription id 1 in slot 0, operator "Alpha", home MCC 310 and MNC 260, which match the
        // LTE cell below.
        Device.sim(subs, 1, 0, "Alpha", "310", "260");
        // SIM 2's home network 262/01 differs from its GSM cell's 234/15, so SIM 2 is roaming.
        Device.sim(subs, 2, 1, "Beta", "262", "01");
        // The LTE cell: frequency number 6300, -112 dBm, cell ID 123456, bandwidth 20000 kHz. The
        // GSM cell: frequency number 62, -81 dBm, CID 4321, LAC 77. Each value reappears as a
        // shown text.
        Device.cells(Device.lte(6300, -112, 123456, 20000, "310", "260"), Device.gsm(62, -81, 4321, 77, "234", "15"));
        // -75 dBm at 5180 MHz with a 433 Mbps link. 5180 MHz is channel 36, that is (5180 - 5000)
        // / 5.
        wifi = Device.wifi("HomeNet", -75, 5180, 433, "192.168.1.23", "aa:bb:cc:dd:ee:ff");
        // Gateway, first and second DNS, and DHCP server, in the order the Wi-Fi test reads them
        // back.
        Device.dhcp(wifi, "192.168.1.1", "8.8.8.8", "1.1.1.1", "192.168.1.254");
        shadowOf(wifi).setIs5GHzBandSupported(true);
        // Runs 600 ms so that network info fills its cards before a test taps one.
        Device.openFromHome(host, "llNetworkInfo");
        host.run(600);
    }

    @Test
    public void sim1DetailsShowTheLteCell() {
        host.tap("llSim1");
        assertTrue(host.top() instanceof Sim1DetailsActivity);
        assertEquals("SIM 1: Alpha", text(host, "tvSim1Name"));
        assertEquals("Network type: LTE", text(host, "tvSim1SubText"));
        assertEquals("-112", text(host, "tvCircleProgress"));
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressSim1"));
        assertEquals(R.drawable.ic_4g, icon(host, "ivSim1End"));
        assertTrue(shown(host, "clData4g"));
        assertFalse(shown(host, "clData2g"));
        assertEquals("310:260", text(host, "tvMCCMNC"));
        assertEquals("310:260", text(host, "tvMCCMNCSim1"));
        assertEquals("6300", text(host, "tvFrequencyNo"));
        assertEquals("123456", text(host, "tvCI"));
        // RSSI, RSRQ, SNR and CQI are not passed in setUp, so these values come from Device.lte
        // itself.
        assertEquals("-70", text(host, "tvRSSI"));
        assertEquals("-11", text(host, "tvRSRQ"));
        assertEquals("12", text(host, "tvSNR"));
        assertEquals("9", text(host, "tvCQI"));
        assertEquals("20000 kHz", text(host, "tvBandwidth"));

        host.tap("clDone");
        assertTrue(host.top() instanceof NetworkInfoActivity);
    }

    @Test
    public void sim2DetailsShowTheGsmCell() {
        host.tap("llSim2");
        assertTrue(host.top() instanceof Sim2DetailsActivity);
        assertEquals("SIM 2: Beta", text(host, "tvSim2Name"));
        assertEquals("Network type: GSM", text(host, "tvsim2SubText"));
        assertEquals("-81", text(host, "tvCircleProgress"));
        assertEquals(color(R.color.color_circle_progress_sim2), ring(host, "circleProgressSim2"));
        assertEquals(R.drawable.ic_2g, icon(host, "ivSim2End"));
        assertTrue(shown(host, "clData2g"));
        assertFalse(shown(host, "clData4g"));
        // The SIM's home network is read first; the roaming cell's replaces it in both fields.
        assertEquals("234:15", text(host, "tvMCCMNC"));
        assertEquals("234:15", text(host, "tvMCCMNCSim2"));
        assertEquals("62", text(host, "tvFrequencyNo"));
        assertEquals("4321", text(host, "tvCID"));
        assertEquals("77", text(host, "tvLAC"));

        host.tap("ivEnd");
        assertTrue(host.top() instanceof NetworkInfoActivity);
    }

    @Test
    public void simDetailsWithoutCellInfoOrWithoutSims() {
        // A modem that gives no cell info list.
        shadowOf(Device.telephony()).setAllCellInfo(null);
        host.tap("llSim1");
        assertTrue(host.top() instanceof Sim1DetailsActivity);
        assertFalse(shown(host, "clData4g"));
        host.back();
        // Lets network info refresh after coming back before the next card is tapped.
        host.run(600);
        host.tap("llSim2");
        assertTrue(host.top() instanceof Sim2DetailsActivity);
        assertFalse(shown(host, "clData2g"));
        host.back();
        host.run(600);
        assertTrue(shown(host, "cvSim1"));

        // The SIMs are removed while their cards are still shown.
        Device.noSims();
        host.tap("llSim1");
        assertTrue(host.top() instanceof Sim1DetailsActivity);
        // The name still reads "Alpha" after the SIMs are gone.
        assertEquals("SIM 1: Alpha", text(host, "tvSim1Name"));
    }

    @Test
    public void simDetailsWithGpsOffAskForLocationFirst() {
        Device.gps(false);
        host.tap("llSim1");
        // With GPS off, the tap opens a location prompt before the details screen.
        assertNotNull(host.dialog());
        host.tap("android:button1");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(0).getAction());
        // Back from the settings with GPS still off, the details screen asks again.
        assertTrue(host.top() instanceof Sim1DetailsActivity);
        assertFalse(shown(host, "clData4g"));
        assertFalse(shown(host, "clDone"));
        // This second positive answer shows the cell, although the test never turns GPS back on.
        host.tap("android:button1");
        assertTrue(shown(host, "clData4g"));
        assertEquals("6300", text(host, "tvFrequencyNo"));
        assertEquals("-112", text(host, "tvCircleProgress"));

        host.back();
        host.tap("llSim2");
        host.tap("android:button1");
        assertTrue(host.top() instanceof Sim2DetailsActivity);
        assertFalse(shown(host, "clData2g"));
        host.tap("android:button1");
        assertTrue(shown(host, "clData2g"));
        assertEquals("4321", text(host, "tvCID"));
        // One recorded intent matches each of the four positive taps, two for each SIM screen.
        assertEquals(4, host.outside.size());
    }

    @Test
    public void wifiDetailsShowTheConnection() {
        host.tap("llWifi");
        assertTrue(host.top() instanceof WifiDetailsActivity);
        assertEquals("HomeNet", text(host, "tvWifiName"));
        assertEquals("Channel 36", text(host, "tvWifiSubText"));
        assertEquals("-75", text(host, "tvCpWifi"));
        assertEquals(color(R.color.color_circle_progress_sim1), ring(host, "circleProgressWifi"));
        assertEquals("5180 MHz", text(host, "tvFrequency"));
        assertEquals("36", text(host, "tvChannel"));
        assertEquals("HomeNet", text(host, "tvAccessPoint"));
        assertEquals("433 Mbps", text(host, "tvLinkSpeed"));
        assertEquals("Supported", text(host, "tvGhzBand"));
        assertEquals("192.168.1.23", text(host, "tvIpAddress"));
        assertEquals("192.168.1.1", text(host, "tvGateway"));
        assertEquals("8.8.8.8", text(host, "tvDNS1"));
        assertEquals("1.1.1.1", text(host, "tvDNS2"));
        assertEquals("192.168.1.254", text(host, "tvDhcpServer"));
        assertEquals("aa:bb:cc:dd:ee:ff", text(host, "tvRouterMac"));

        host.tap("clDone");
        assertTrue(host.top() instanceof NetworkInfoActivity);
    }

    @Test
    public void wifiDetailsWithoutInternetOrGps() {
        // The connection drops while the card is still shown.
        Device.noNetwork();
        host.tap("llWifi");
        // Without a network the details screen does not open; network info stays in front with the
        // no-internet dialog.
        assertTrue(host.top() instanceof NetworkInfoActivity);
        assertTrue(AppHost.texts(host.dialog().getWindow().getDecorView())
                .contains(Device.app().getString(R.string.dialog_no_internet_title)));
        host.back();

        // Mobile data passes the network check, and GPS off then brings up the location prompt.
        Device.mobileData();
        Device.gps(false);
        host.tap("llWifi");
        host.tap("android:button1");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(0).getAction());
        assertTrue(host.top() instanceof WifiDetailsActivity);
        // The IP address still shows the Wi-Fi manager's value although the active network is
        // mobile data.
        assertEquals("192.168.1.23", text(host, "tvIpAddress"));
    }
}
