package com.cyvelia.signalstrength;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvelia.signalstrength.activities.MainActivity;
import com.cyvelia.signalstrength.notification.push.service.FCMIntentService;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** The phone the app runs on, set up through Robolectric's shadows. */
final class Device {

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the home screen as the splash does and taps one of its tiles. */
    static Activity openFromHome(AppHost host, String tile) {
        host.start(new Intent(app(), MainActivity.class));
        // The tiles take a tap only 1.5 s after the last one, counted from 0 at start.
        host.run(1500);
        if (host.dialog() != null) {
            host.back(); // the store's update offer
        }
        host.tap(tile);
        return host.top();
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    static boolean shown(AppHost host, String id) {
        return host.find(id).getVisibility() == View.VISIBLE;
    }

    static int icon(AppHost host, String id) {
        return shadowOf(((ImageView) host.find(id)).getDrawable()).getCreatedFromResId();
    }

    static int ring(AppHost host, String id) {
        return ((CircularProgressBar) host.find(id)).getProgressBarColor();
    }

    static int color(int res) {
        return ContextCompat.getColor(app(), res);
    }

    static void grantPhoneAndLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** A SIM in the slot with its subscription id, operator and MCC/MNC; returns its own TelephonyManager. */
    static TelephonyManager sim(List<SubscriptionInfo> list, int subId, int slot, String operator, String mcc, String mnc) {
        list.add(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(subId).setSimSlotIndex(slot).setCarrierName(operator).setDisplayName(operator)
                .setMcc(mcc).setMnc(mnc).buildSubscriptionInfo());
        TelephonyManager tm = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(tm).setSimOperatorName(operator);
        shadowOf(telephony()).setTelephonyManagerForSubscriptionId(subId, tm);
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(list);
        return tm;
    }

    /** The phone state listeners registered on that manager, as Robolectric keeps them. */
    static Map<?, ?> listeners(TelephonyManager tm) throws ReflectiveOperationException {
        Field registrations = ShadowTelephonyManager.class.getDeclaredField("phoneStateRegistrations");
        registrations.setAccessible(true);
        return (Map<?, ?>) registrations.get(shadowOf(tm));
    }

    static void noSims() {
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(new ArrayList<>());
    }

    static CellInfo lte(int earfcn, int rsrp, int ci, int bandwidth, String mcc, String mnc) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setEarfcn(earfcn).setCi(ci).setPci(7).setTac(300)
                        .setBandwidth(bandwidth).setMcc(mcc).setMnc(mnc).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRssi(-70)
                        .setRsrq(-11).setRssnr(12).setCqi(9).setTimingAdvance(3).build())
                .build();
    }

    static CellInfo gsm(int arfcn, int rssi, int cid, int lac, String mcc, String mnc) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setArfcn(arfcn).setCid(cid).setLac(lac).setBsic(5)
                        .setMcc(mcc).setMnc(mnc).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).setBer(0).build())
                .build();
    }

    /** The registered cells the modem reports, in SIM order, also to a requested cell info update. */
    static void cells(CellInfo... cells) {
        List<CellInfo> list = new ArrayList<>(Arrays.asList(cells));
        shadowOf(telephony()).setCallbackCellInfos(list);
        shadowOf(telephony()).setAllCellInfo(list);
    }

    static void mobileData() {
        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    static void noNetwork() {
        activeNetwork(null);
    }

    /** The system keeps the network state as a sticky broadcast, which receivers get at once. */
    static void networkChanged() {
        app().sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /** The store that installed the app. */
    static void installer(String store) {
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), store);
    }

    private static void activeNetwork(NetworkInfo info) {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Wi-Fi on and connected as the active network. */
    static WifiManager wifi(String ssid, int rssi, int frequency, int linkSpeed, String ip, String bssid) throws Exception {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID("\"" + ssid + "\"");
        shadow.setRssi(rssi);
        shadow.setFrequency(frequency);
        shadow.setLinkSpeed(linkSpeed);
        shadow.setInetAddress(InetAddress.getByName(ip));
        shadow.setBSSID(bssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        return wifiManager;
    }

    /** DHCP lease: the platform keeps addresses as ints, lowest byte first. */
    static void dhcp(WifiManager wifiManager, String gateway, String dns1, String dns2, String server) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = address(gateway);
        dhcp.dns1 = address(dns1);
        dhcp.dns2 = address(dns2);
        dhcp.serverAddress = address(server);
        shadowOf(wifiManager).setDhcpInfo(dhcp);
    }

    private static int address(String dotted) throws Exception {
        byte[] b = InetAddress.getByName(dotted).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** The system's broadcast at the end of a Wi-Fi scan. */
    static void scanFinished() {
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    static void gps(boolean on) {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Airplane mode as the system sets it. Android answers the app's Settings.System read of this
     * moved setting from Settings.Global; Robolectric keeps the two tables apart, so both are written.
     */
    @SuppressWarnings("deprecation")
    static void airplane(boolean on) {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        Settings.System.putInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
        app().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
    }

    /** A GPS fix: the provider's last known location, handed to those listening. */
    static void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** A push message as it comes from the messaging server, before its extras. */
    static Intent pushMessage() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890")
                .putExtra("google.message_id", UUID.randomUUID().toString()).addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
    }

    /**
     * Delivers it as the messaging library does: its broadcast processor starts the app's messaging
     * service, which is then run as the system runs it.
     */
    static FCMIntentService deliver(Intent message) {
        new FcmBroadcastProcessor(app()).process(message);
        Intent started = shadowOf(app()).getNextStartedService();
        if (started == null || !FCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
            throw new IllegalStateException("the messaging library started " + started);
        }
        return Robolectric.buildService(FCMIntentService.class, started).create().startCommand(0, 1).get();
    }
}
