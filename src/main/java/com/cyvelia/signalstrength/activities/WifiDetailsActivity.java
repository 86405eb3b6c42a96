/*
 * Shows details of the current Wi-Fi connection: the signal strength and name passed in through
 * the launching Intent, the IP, gateway, DNS, DHCP server, link speed and frequency read from
 * WifiManager, and the wlan0 MAC address read from the network interfaces. onCreate runs init,
 * which stores the WifiManager and then either fills the screen at once when Wi-Fi is enabled or
 * goes through checkLocationAndLoad. That path needs internet and GPS. When GPS is off it hides
 * the details and asks for location settings, and onActivityResult with code 3 then reveals and
 * fills them. populateDetails needs wifiManager to be set first, and it calls loadMacAddress to
 * fill the shared macAddress field before reading it.
 */
package com.cyvelia.signalstrength.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.ads.AppUtils;
import app.ads.DialogHelper;
import app.callback.CompletionCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvelia.signalstrength.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class WifiDetailsActivity extends BaseActivity implements CompletionCallback {
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.clDone)
    ConstraintLayout clDone;

    @BindView(R.id.circleProgressWifi)
    CircularProgressBar circleProgressWifi;
    @BindView(R.id.tvCpWifi)
    AppCompatTextView tvCpWifi;
    @BindView(R.id.tvWifiName)
    AppCompatTextView tvWifiName;
    @BindView(R.id.tvWifiSubText)
    AppCompatTextView tvWifiSubText;
    @BindView(R.id.tvFrequency)
    AppCompatTextView tvFrequency;
    @BindView(R.id.tvChannel)
    AppCompatTextView tvChannel;
    @BindView(R.id.tvAccessPoint)
    AppCompatTextView tvAccessPoint;
    @BindView(R.id.tvLinkSpeed)
    AppCompatTextView tvLinkSpeed;
    @BindView(R.id.tvRouter)
    AppCompatTextView tvRouter;
    @BindView(R.id.tvGhzBand)
    AppCompatTextView tvGhzBand;
    @BindView(R.id.tvIpAddress)
    AppCompatTextView tvIpAddress;
    @BindView(R.id.tvMacAddress)
    AppCompatTextView tvMacAddress;
    @BindView(R.id.tvGateway)
    AppCompatTextView tvGateway;
    @BindView(R.id.tvRouterMac)
    AppCompatTextView tvRouterMac;
    @BindView(R.id.tvDNS1)
    AppCompatTextView tvDNS1;
    @BindView(R.id.tvDNS2)
    AppCompatTextView tvDNS2;
    @BindView(R.id.tvDhcpServer)
    AppCompatTextView tvDhcpServer;
    @BindView(R.id.cvMainWifi)
    CardView cvMainWifi;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    /**
     * Built up by loadMacAddress as two-digit hex bytes, each followed by the collun string; it
     * stays empty when no wlan0 address is found.
     */
    private String macAddress = "";
    /**
     * Assigned in init before any populateDetails call; populateDetails uses it without a null
     * check.
     */
    private WifiManager wifiManager;

    /**
     * Without a connection, only the no-internet dialog appears and the details stay as they are.
     * With a connection, GPS decides whether the details are shown and filled now or hidden until
     * the location-settings result returns.
     */
    private void checkLocationAndLoad() {
        if (AppUtils.isConnectingToInternet(this)) {
            if (isGpsEnabled(WifiDetailsActivity.this)) {
                cvMainWifi.setVisibility(View.VISIBLE);
                clDone.setVisibility(View.VISIBLE);
                populateDetails();
            } else {
                cvMainWifi.setVisibility(View.GONE);
                clDone.setVisibility(View.GONE);

                // request code 3 is handled in onActivityResult
                DialogHelper.showLocationConfirmationDialog(WifiDetailsActivity.this, view -> AppUtils.requestLocationSettings(WifiDetailsActivity.this, 3));
            }
        } else {
            DialogHelper.showNoInternetDialog(WifiDetailsActivity.this);
        }
    }

    /**
     * Resets macAddress, then takes the first interface named wlan0 (case-insensitive) and appends
     * each of its hardware-address bytes. The scan stops at that interface even when it has no
     * hardware address, which leaves macAddress empty. A SocketException is only printed.
     */
    private void loadMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            this.macAddress = "";
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    if (nif.getHardwareAddress() != null) {
                        for (int i = 0; i < nif.getHardwareAddress().length; i++) {
                            // The & 255 turns the signed byte into 0..255, so byte -86 gives "aa"
                            // and not a negative hex value; a one-digit result such as "a" is
                            // padded to "0a" below.
                            String str = Integer.toHexString(nif.getHardwareAddress()[i] & 255);
                            if (str.length() == 1) {
                                str = "0" + str;
                            }
                            this.macAddress += str + getResources().getString(R.string.collun);
                        }
                    }
                    return;
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the Intent extras "channel" and "wifiStrength" (both default 0) and "header", then
     * formats the live DHCP and connection data and writes it all to the views. Each call reads
     * that data again, so it can run a second time after the location-settings result.
     */
    private void populateDetails() {
        DhcpInfo dhcp = this.wifiManager.getDhcpInfo();
        WifiInfo wifiConnectionData = this.wifiManager.getConnectionInfo();

        int channel = getIntent().getIntExtra("channel", 0);
        tvWifiName.setText(getIntent().getStringExtra("header"));
        tvWifiSubText.setText(getResources().getString(R.string.channel_name, String.valueOf(channel)));
        int wifiStrength = getIntent().getIntExtra("wifiStrength", 0);
        tvCpWifi.setText(String.valueOf(wifiStrength));
        // The bar starts at -30, and its max is the negated strength: for example, -65 dBm gives a
        // max of 65.
        circleProgressWifi.setProgress(-30f);
        circleProgressWifi.setProgressMax(-wifiStrength);
        // The -70..-30 range and -29 or above share one color, and -80..-71 and -90..-81 each get
        // their own. Anything below -90 matches no branch and keeps the bar's current color.
        if (wifiStrength >= -70 && wifiStrength <= -30) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(WifiDetailsActivity.this, R.color.color_circle_progress_sim2));
        } else if (wifiStrength >= -80 && wifiStrength <= -71) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(WifiDetailsActivity.this, R.color.color_circle_progress_sim1));
        } else if (wifiStrength >= -90 && wifiStrength <= -81) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(WifiDetailsActivity.this, R.color.color_circle_progress_dbm));
        } else if (wifiStrength >= -29) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(WifiDetailsActivity.this, R.color.color_circle_progress_sim2));
        }
        circleProgressWifi.setBackgroundProgressBarColor(ContextCompat.getColor(WifiDetailsActivity.this, R.color.gray_progress));
        circleProgressWifi.setProgressBarWidth(3);
        circleProgressWifi.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);

        // addresses are stored little-endian, lowest byte first
        String ipAddress = (wifiConnectionData.getIpAddress() & 0xff) + "." + (wifiConnectionData.getIpAddress() >> 8 & 0xff) + "."
                + (wifiConnectionData.getIpAddress() >> 16 & 0xff) + "." + (wifiConnectionData.getIpAddress() >> 24 & 0xff);
        String linkSpeed = Integer.toString(wifiConnectionData.getLinkSpeed());
        String frequency = String.valueOf(wifiConnectionData.getFrequency());
        String accessPoint = wifiConnectionData.getBSSID();


        int gatewayNumber = dhcp.gateway;
        int dns1Number = dhcp.dns1;
        int dns2Number = dhcp.dns2;
        int dhcpServerNumber = dhcp.serverAddress;

        String gateway = (gatewayNumber & 0xff) + "." + (gatewayNumber >> 8 & 0xff) + "."
                + (gatewayNumber >> 16 & 0xff) + "." + (gatewayNumber >> 24 & 0xff);
        String dns1Address = (dns1Number & 0xff) + "." + (dns1Number >> 8 & 0xff) + "."
                + (dns1Number >> 16 & 0xff) + "." + (dns1Number >> 24 & 0xff);
        String dns2Address = (dns2Number & 0xff) + "." + (dns2Number >> 8 & 0xff) + "."
                + (dns2Number >> 16 & 0xff) + "." + (dns2Number >> 24 & 0xff);
        String dhcpAddress = (dhcpServerNumber & 0xff) + "." + (dhcpServerNumber >> 8 & 0xff) + "."
                + (dhcpServerNumber >> 16 & 0xff) + "." + (dhcpServerNumber >> 24 & 0xff);

        // Must run before the MAC text is set below, because it refills macAddress.
        loadMacAddress();

        tvFrequency.setText(getResources().getString(R.string.mhz, frequency));
        tvChannel.setText(String.valueOf(channel));
        // tvAccessPoint shows the "header" extra, while the BSSID goes to tvRouterMac.
        tvAccessPoint.setText(getIntent().getStringExtra("header"));
        tvLinkSpeed.setText(getResources().getString(R.string.mbps_value, linkSpeed));
        tvRouter.setText(" ");
        if (wifiManager.is5GHzBandSupported()) {
            tvGhzBand.setText(getResources().getString(R.string.supported));
        } else {
            tvGhzBand.setText(getResources().getString(R.string.not_supported));
        }
        tvIpAddress.setText(ipAddress);
        // Set only when wlan0 gave an address. The substring removes the last character, which is
        // the end of the separator added after the final byte. When the address is empty, the view
        // keeps its existing text.
        if (!macAddress.isEmpty()) {
            tvMacAddress.setText(macAddress.substring(0, macAddress.length() - 1));
        }
        tvGateway.setText(gateway);
        tvRouterMac.setText(accessPoint);
        tvDNS1.setText(dns1Address);
        tvDNS2.setText(dns2Address);
        tvDhcpServer.setText(dhcpAddress);

    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off counts as
     * disabled.
     */
    public static boolean isGpsEnabled(Activity act) {
        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_wifi_details;
    }

    /**
     * Request code 3 reveals and fills the details whatever the resultCode is, and does not check
     * GPS again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            cvMainWifi.setVisibility(View.VISIBLE);
            clDone.setVisibility(View.VISIBLE);
            populateDetails();
        }
    }

    /**
     * wifiManager must be assigned before populateDetails runs. With Wi-Fi enabled it fills the
     * details directly and skips the internet and GPS checks; otherwise checkLocationAndLoad
     * decides. The banner goes into rlAds in both cases.
     */
    private void init() {
        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.wifi_details));
        ivEnd.setImageResource(R.drawable.ic_back);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            populateDetails();
        } else {
            checkLocationAndLoad();
        }
        AdManager.displayBanner(WifiDetailsActivity.this, rlAds);
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init reads the bound view fields, so it runs after super.onCreate.
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The back icon goes through onBackPressed, while the done area finishes the activity
     * directly.
     */
    @OnClick({R.id.ivEnd, R.id.clDone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;
            case R.id.clDone:
                finish();
                break;
        }
    }
}
