/*
 * Shows the signal of the connected Wi-Fi network and of each active SIM as circular gauges with
 * dBm readouts, and opens a detail screen for the card that is tapped. initTelephony gets the
 * system services and creates the listeners, then loadSubscriptions reads the active network and
 * the subscription list to decide which cards to show. showSimCards and delayedRefresh lead into
 * refreshSimInfo, which reads each SIM's registered cells and passes a dBm value and a type label
 * to updateSim1Network or updateSim2Network, and those paint the gauges. Signal listeners, a
 * cell-info callback and an airplane-mode receiver call back into refreshSimInfo or
 * checkConnectivity, so the cards are rebuilt when the radio reports a change. These callbacks
 * share the per-SIM managers, the dBm fields, the cellInfos list and gsmSignalState.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.callback.CompletionCallback;
import app.ads.AdManager;
import app.ads.AppUtils;
import app.ads.DialogHelper;
import app.ads.NetworkTypeNames;
import app.ads.PermissionUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own CompletionCallback, handed to the base class and to the banner ad call; its
 * onComplete is empty.
 */
public class NetworkInfoActivity extends BaseActivity implements CompletionCallback {
    /**
     * ButterKnife fills these view fields from the layout named by getLayoutResId, and nearly
     * every method below uses them without a null check.
     */
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;

    @BindView(R.id.ivRefresh)
    AppCompatImageView ivRefresh;

    @BindView(R.id.llWifi)
    LinearLayout llWifi;
    @BindView(R.id.llSim1)
    LinearLayout llSim1;
    @BindView(R.id.llSim2)
    LinearLayout llSim2;
    @BindView(R.id.tbMain)
    Toolbar tbMain;

    @BindView(R.id.cvSim1)
    CardView cvSim1;
    @BindView(R.id.cvSim2)
    CardView cvSim2;
    @BindView(R.id.cvWifi)
    CardView cvWifi;
    @BindView(R.id.ivNetSim1)
    AppCompatImageView ivNetSim1;
    @BindView(R.id.ivWifi)
    AppCompatImageView ivWifi;
    @BindView(R.id.ivNetSim2)
    AppCompatImageView ivNetSim2;
    @BindView(R.id.tvSim1Name)
    AppCompatTextView tvSim1Name;
    @BindView(R.id.tvSim2Name)
    AppCompatTextView tvSim2Name;
    @BindView(R.id.tvWifiName)
    AppCompatTextView tvWifiName;
    @BindView(R.id.tvSim1SubText)
    AppCompatTextView tvSim1SubText;
    @BindView(R.id.tvSim2SubText)
    AppCompatTextView tvSim2SubText;
    @BindView(R.id.tvWifiSubText)
    AppCompatTextView tvWifiSubText;
    /**
     * Each circular gauge has a text view beside it that shows the same reading as a raw dBm
     * number.
     */
    @BindView(R.id.circleProgressWifi)
    CircularProgressBar circleProgressWifi;
    @BindView(R.id.tvCircleProgress)
    AppCompatTextView tvCircleProgress;
    @BindView(R.id.tvCircleProgressSim1)
    AppCompatTextView tvCircleProgressSim1;
    @BindView(R.id.tvCircleProgressSim2)
    AppCompatTextView tvCircleProgressSim2;
    @BindView(R.id.circleProgressSim1)
    CircularProgressBar circleProgressSim1;
    @BindView(R.id.circleProgressSim2)
    CircularProgressBar circleProgressSim2;
    @BindView(R.id.tvNoDataFound)
    AppCompatTextView tvNoDataFound;
    @BindView(R.id.ivNoNetwork)
    AppCompatImageView ivNoNetwork;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.progress)
    ProgressBar progress;

    /**
     * Last name that NetworkTypeNames returned for the default manager's network type. It is
     * written only in updateSim1Network and updateSim2Network, and only when defaultDataSubId is 1
     * or 2.
     */
    private String networkType;


    /**
     * Active subscriptions as loadSubscriptions last read them. The list starts empty and becomes
     * null when the platform answers null, which is why delayedRefresh checks it for null.
     */
    private List<SubscriptionInfo> subscriptions = new ArrayList<>();

    /**
     * Slot index of the last subscription visited by showSimCards. showSelectedSimCard uses it to
     * pick the one card to keep when a single SIM is active. refreshSimInfo declares a local
     * variable with the same name, so it does not change this field.
     */
    private int simSlotIndex;
    private String sim1Name;
    private String sim2Name;
    /**
     * Copied from the last WifiInfo in updateWifiInfo and passed to WifiDetailsActivity as extras.
     */
    private int wifiRssi;
    private String wifiName;
    private int wifiChannel;
    /**
     * Last dBm drawn on each SIM gauge. updateSim1Signal and updateSim2Signal set them, and
     * openSimDetails sends them to the detail screens.
     */
    private int sim1Strength;
    private int sim2Strength;
    /**
     * Label returned by the update methods. It starts empty so that openSimDetails can call trim
     * before any refresh has run.
     */
    private String sim1NetworkType = "";
    private String sim2NetworkType = "";

    /**
     * telephonyManager and telephonyListenManager both hold the default manager. telephonySim1 and
     * telephonySim2 are created in refreshSimInfo for the subscription id found in slot 0 or slot
     * 1, and they stay null until then. listenSignal, onPause and onDestroy check them for null.
     */
    private TelephonyManager telephonyManager;
    private TelephonyManager telephonySim1;
    private TelephonyManager telephonySim2;
    private TelephonyManager telephonyListenManager;

    /**
     * Set to 1 or 2 when a SIM card is tapped and 0 before that. While it is 0, openSimDetails
     * opens nothing, and this matters when openSimDetails runs from onActivityResult.
     */
    private int selectedSim = 0;


    /**
     * Stays 0 until refreshSimInfo finds a GSM cell on API P or lower and sets it to 1.
     * GsmSignalListener then applies one reading and moves it to 2, so later callbacks do nothing
     * until the next refresh sets 1 again.
     */
    private int gsmSignalState = 0;

    /**
     * listenSignal registers this on telephonySim1, so its reports are for the SIM in slot 0.
     */
    public class Sim1SignalListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            onSignalStrength(signalStrength, 0);
        }
    }

    /**
     * listenSignal registers this on telephonySim2, so its reports are for the SIM in slot 1.
     */
    public class Sim2SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            onSignalStrength(signalStrength, 1);
        }
    }

    /**
     * initTelephony registers this on the default manager. It supplies GSM readings on API levels
     * where refreshSimInfo does not read GSM dBm from the cell itself.
     */
    public class GsmSignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // getGsmSignalStrength is read only up to API P. From P on, refreshSimInfo takes the
            // GSM dBm from CellSignalStrengthGsm instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                int signal = signalStrength.getGsmSignalStrength(); // get the signal strength in ASU
                // Converts ASU to dBm at 2 dB per step starting from -113. For example, ASU 10
                // gives -113 + 20 = -93 dBm, and ASU 31 gives -51 dBm.
                int dbm = -113 + 2 * signal;

                // Only the first report after refreshSimInfo has set the state to 1 is applied, so
                // the GSM gauge changes at most once per refresh through this path.
                if (gsmSignalState == 1) {
                    updateGsmNetwork(dbm);
                    gsmSignalState = 2;
                }
            }
        }
    }


    /**
     * Called by both SIM listeners with simNo 0 or 1. On Q and later it reads the first
     * CellSignalStrength of the report, which belongs to that listener's SIM. refreshSimInfo runs
     * even when signalStrength is null, so the cards are rebuilt on every callback.
     */
    public void onSignalStrength(SignalStrength signalStrength, int simNo) {
        if (signalStrength != null) {
            // getCellSignalStrengths exists only from API Q. On older levels the callback just
            // triggers the refresh below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<CellSignalStrength> cellSignalStrengths = signalStrength.getCellSignalStrengths();
                for (CellSignalStrength cellSignalStrength : cellSignalStrengths) {
                    if (simNo == 0) {
                        Log.e("strn", "sim1  dbm " + cellSignalStrength.getDbm() + "  ,  asu " + cellSignalStrength.getAsuLevel());
                    } else if (simNo == 1) {
                        // An ASU of 99 marks an unknown level, so in that case sim2Dbm keeps its
                        // previous value. For slot 0 the reading is only logged, and sim1Dbm is
                        // set in refreshSimInfo instead.
                        if (cellSignalStrength.getAsuLevel() != 99) {
                            sim2Dbm = cellSignalStrength.getDbm();

                        }
                        Log.e("strn", "sim2  dbm " + cellSignalStrength.getDbm() + "  ,  asu " + cellSignalStrength.getAsuLevel());
                    }
                    // later entries are other radio technologies of the same SIM
                    break;
                }
            }
        }
        refreshSimInfo();
    }

    /**
     * Shows the rectangle banner only after a consent choice has been stored under
     * ADS_CONSENT_SET_KEY; otherwise it removes the ad container from the layout. The interstitial
     * is loaded in both cases, and onBackPressed later asks AdManager to show it.
     */
    private void setupAds() {

        boolean isAdsStateSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
        if (isAdsStateSet) {
            AdManager.displayRectangleBanner(this, rlAds, this);
        } else {
            rlAds.setVisibility(View.GONE);
        }
        AdManager.loadInterstitial(this);
    }

    /**
     * Opens the detail screen for the SIM in selectedSim, passing the operator name, the trimmed
     * type label and the last gauge dBm. The strength extra uses a different key for each SIM,
     * Sim1Strength or Sim2Strength, so each detail activity must read its own key.
     */
    private void openSimDetails() {
        if (selectedSim == 1) {
            Intent intent = new Intent(this, Sim1DetailsActivity.class);
            intent.putExtra("header", sim1Name);
            intent.putExtra("NetType", sim1NetworkType.trim());
            intent.putExtra("Sim1Strength", sim1Strength);
            startActivityDefault(intent);


        } else if (selectedSim == 2) {
            Intent intent = new Intent(this, Sim2DetailsActivity.class);
            intent.putExtra("header", sim2Name);
            intent.putExtra("NetType", sim2NetworkType.trim());
            intent.putExtra("Sim2Strength", sim2Strength);
            startActivityDefault(intent);
        }
    }

    /**
     * Checks the connection again because this also runs from onActivityResult after the location
     * settings screen. With no connection, nothing opens.
     */
    private void openWifiDetails() {
        if (AppUtils.isConnectingToInternet(this)) {
            Intent intent = new Intent(this, WifiDetailsActivity.class);
            intent.putExtra("header", wifiName);
            intent.putExtra("channel", wifiChannel);
            intent.putExtra("wifiStrength", wifiRssi);
            startActivityDefault(intent);

        }
    }

    /**
     * The broadcast carries the new mode in the state extra. If the extra is missing, the default
     * of true is used and the screen treats airplane mode as on.
     */
    private class AirplaneModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // If airplane mode is on
            if (intent.getBooleanExtra("state", true)) {
                ivRefresh.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.VISIBLE);
                ivNoNetwork.setVisibility(View.VISIBLE);
                hideAllCards();
            } else {
                // Leaving airplane mode rebuilds the managers and re-registers both SIM listeners.
                // The re-registration has no effect until refreshSimInfo has created both per-SIM
                // managers. checkConnectivity then schedules the delayed reload.
                ivRefresh.setVisibility(View.VISIBLE);
                initTelephony();
                listenSignal(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                checkConnectivity();
            }
        }
    }

    /**
     * Makes the same on/off split as the receiver but reads the global setting, so it works on
     * resume when no broadcast has arrived.
     */
    private void checkConnectivity() {
        if (isAirplaneModeOn(getApplicationContext())) {
            ivRefresh.setVisibility(View.GONE);
            tvNoDataFound.setVisibility(View.VISIBLE);
            ivNoNetwork.setVisibility(View.VISIBLE);
            hideAllCards();

        } else {
            // initTelephony must run first. It fills subscriptions through loadSubscriptions, and
            // delayedRefresh reads that list when its timer fires.
            initTelephony();
            delayedRefresh();
        }
    }

    /**
     * Sets the maximum to the reading's magnitude (-90 dBm gives 90) and the progress to a fixed
     * ceiling of -43 for LTE or -50 for other types. The colour comes from the band the reading
     * falls in.
     */
    private void updateSim1Signal(int strength, String networkType) {
        sim1Strength = strength;
        tvCircleProgressSim1.setText(String.valueOf(strength));
        circleProgressSim1.setProgressMax(-strength);
        // With a null type, only the text and the maximum change; the progress and colour stay as
        // the previous call left them.
        if (networkType != null) {
            if (networkType.equalsIgnoreCase("LTE")) {
                circleProgressSim1.setProgress(-43);

                // LTE bands: -43 to -108, and anything above -43, use the sim2 colour; -109 to
                // -124 use the sim1 colour; -125 to -140 use the dbm colour. For example, -115 dBm
                // lands in the middle band. A reading below -140 matches no band and keeps the
                // previous colour.
                if (strength >= -108 && strength <= -43) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                } else if (strength >= -124 && strength <= -109) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
                } else if (strength >= -140 && strength <= -125) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
                } else if (strength >= -42) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                }
            } else {

                // Every label other than LTE (GSM, EDGE or anything else) uses the -50 ceiling
                // with bands -50 to -90, -91 to -100 and -101 to -110. For example, -95 dBm gets
                // the sim1 colour.
                circleProgressSim1.setProgress(-50);

                if (strength >= -90 && strength <= -50) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                } else if (strength >= -100 && strength <= -91) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
                } else if (strength >= -110 && strength <= -101) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
                } else if (strength >= -49) {
                    circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                }
            }
        }


        // The background colour, width, start angle and direction are applied again on every
        // update.
        circleProgressSim1.setBackgroundProgressBarColor(ContextCompat.getColor(this, R.color.gray_progress));

        circleProgressSim1.setProgressBarWidth(3);
        circleProgressSim1.setStartAngle(0);
        circleProgressSim1.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
    }

    /**
     * Mirrors updateSim1Signal with the test turned around: GSM and EDGE take the -50 scale, and
     * every other label, LTE or unrecognised, takes the LTE scale. The GSM test ignores case, but
     * the EDGE test is case-sensitive.
     */
    private void updateSim2Signal(int strength, String networkType) {
        sim2Strength = strength;
        tvCircleProgressSim2.setText(String.valueOf(strength));
        circleProgressSim2.setProgressMax(-strength);
        if (networkType != null) {
            if (networkType.equalsIgnoreCase("GSM") || networkType.equals("EDGE")) {
                circleProgressSim2.setProgress(-50);
                if (strength >= -90 && strength <= -50) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                } else if (strength >= -100 && strength <= -91) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
                } else if (strength >= -110 && strength <= -101) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
                } else if (strength >= -49) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                }
            } else {
                circleProgressSim2.setProgress(-43);

                if (strength >= -108 && strength <= -43) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                } else if (strength >= -124 && strength <= -109) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
                } else if (strength >= -140 && strength <= -125) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
                } else if (strength >= -42) {
                    circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
                }
            }
        }


        circleProgressSim2.setBackgroundProgressBarColor(ContextCompat.getColor(this, R.color.gray_progress));

        circleProgressSim2.setProgressBarWidth(3);
        circleProgressSim2.setStartAngle(0);
        circleProgressSim2.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
    }

    /**
     * Shows the spinner with all cards hidden. After 500 ms, on a Handler of the calling thread,
     * it re-reads the active network, fills or hides the Wi-Fi card, and reloads SIM data when
     * subscriptions has at least one entry.
     */
    private void delayedRefresh() {
        progress.setVisibility(View.VISIBLE);
        hideAllCards();
        new Handler().postDelayed(() -> {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    updateWifiInfo();
                } else {
                    cvWifi.setVisibility(View.GONE);

                }
            } else {
                // With no active network, the spinner stops here and the empty-state views appear.
                // SIM cards can still be shown below if subscriptions has entries.
                progress.setVisibility(View.GONE);
                cvWifi.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.VISIBLE);
                ivNoNetwork.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                // The count comes from the list loadSubscriptions read last. initTelephony then
                // reads the list again through loadSubscriptions, which shows the cards, before
                // requestCellInfo asks for fresh cell data.
                if (subscriptions != null) {
                    subscriptionCount = subscriptions.size();

                    if (subscriptionCount > 0) {
                        initTelephony();
                        requestCellInfo();

                    } else {
                        // hideSimCards also stops the spinner, so the screen leaves its loading
                        // state even when there is neither Wi-Fi nor a SIM.
                        hideSimCards();
                    }


                } else {
                    hideSimCards();
                }
            } else {
                hideSimCards();
            }
        }, 500);
    }


    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_network_info;
    }

    /**
     * Hands this activity to the base class as its completion callback.
     */
    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;
    /**
     * A single receiver instance, so onPause unregisters the same object that onResume registered.
     */
    private AirplaneModeReceiver airplaneModeReceiver = new AirplaneModeReceiver();
    private IntentFilter connectivityFilter = new IntentFilter();
    private PhoneStateListener sim1SignalListener;
    private PhoneStateListener sim2SignalListener;
    private PhoneStateListener gsmSignalListener;
    private PhoneStateListener cellInfoListener;
    private AppPref prefs;
    /**
     * Size of subscriptions as last counted. When it is 1, showSimCards keeps only the card of the
     * occupied slot.
     */
    private int subscriptionCount = 0;
    /**
     * Default data subscription id. It is refreshed only when the active network is mobile on API
     * N or later, and the update methods compare it with 1 and 2.
     */
    private int defaultDataSubId;
    /**
     * Registered cells of the SIM processed last in refreshSimInfo. updateGsmNetwork reads its
     * entries by position.
     */
    private List<CellInfo> cellInfos = new ArrayList<>();
    /**
     * Last dBm for each SIM, range-checked in refreshSimInfo. When a refresh finds no usable cell
     * for slot 1, the previous sim2Dbm is drawn again.
     */
    private int sim1Dbm;
    private int sim2Dbm;
    /**
     * requestCellInfo requests these with code 6 when location access is missing on API P or
     * later.
     */
    private String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * On API P and later, requestCellInfo needs both location permissions before it asks the modem
     * for a cell update.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The receiver is registered here and unregistered in onPause, so it acts only while the
     * screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Signal listeners are attached again here because onPause detaches them.
        // checkConnectivity then rebuilds the cards.
        registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        listenSignal(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        checkConnectivity();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // Detaches each listener with LISTEN_NONE. The cell-info listener exists only below API P
        // and is detached only here, not in onPause.
        super.onDestroy();

        if (telephonySim1 != null) {
            telephonySim1.listen(sim1SignalListener, PhoneStateListener.LISTEN_NONE);
        }
        if (telephonySim2 != null) {
            telephonySim2.listen(sim2SignalListener, PhoneStateListener.LISTEN_NONE);
        }
        if (telephonyListenManager != null) {
            telephonyListenManager.listen(gsmSignalListener, PhoneStateListener.LISTEN_NONE);
        }
        if (cellInfoListener != null) {
            telephonyManager.listen(cellInfoListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(airplaneModeReceiver);
        if (telephonySim1 != null) {
            telephonySim1.listen(sim1SignalListener, PhoneStateListener.LISTEN_NONE);
        }
        if (telephonySim2 != null) {
            telephonySim2.listen(sim2SignalListener, PhoneStateListener.LISTEN_NONE);
        }

        if (telephonyListenManager != null) {
            telephonyListenManager.listen(gsmSignalListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Returns the label that is actually drawn. It is the given type, replaced by the default
     * manager's current type name when defaultDataSubId is 1 and that name is not unknown. For
     * example, a GSM cell seen while the phone reports LTE is labelled LTE, and the gauge then
     * uses the LTE scale.
     */
    private String updateSim1Network(String networkType, int strength) {

        if (defaultDataSubId == 1) {
            this.networkType = NetworkTypeNames.getNetworkTypeName(telephonyManager.getNetworkType());
            if (!this.networkType.equalsIgnoreCase("unknown")) {
                networkType = this.networkType;
            }
        }

        // Only the SIM 1 subtitle is written here. The SIM 2 subtitle comes from the stored
        // preference in refreshSimInfo.
        tvSim1SubText.setText(getString(R.string.network_type, networkType));
        updateSim1Signal(strength, networkType);
        return networkType;
    }

    /**
     * Applies the same override for the SIM in slot 1, but only when defaultDataSubId is 2. It
     * does not touch the subtitle.
     */
    private String updateSim2Network(String networkType, int strength) {

        if (defaultDataSubId != 1 && defaultDataSubId == 2) {

            this.networkType = NetworkTypeNames.getNetworkTypeName(telephonyManager.getNetworkType());
            if (!this.networkType.equalsIgnoreCase("unknown")) {
                networkType = this.networkType;
            }
        }

        updateSim2Signal(strength, networkType);
        return networkType;
    }

    /**
     * Registers the two per-SIM listeners only when both per-SIM managers exist, which means after
     * refreshSimInfo has seen SIMs in both slot 0 and slot 1. With a single SIM, neither listener
     * is registered.
     */
    private void listenSignal(int events) {
        if (telephonySim1 != null && telephonySim2 != null) {
            telephonySim1.listen(sim1SignalListener, events);
            telephonySim2.listen(sim2SignalListener, events);
        }

    }

    @SuppressLint("MissingPermission")
    private void requestCellInfo() {
        // The callbacks below read this field when they fire, not a local copy, so the value
        // assigned here is the one they use.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (PermissionUtils.hasAllPermissions(this, locationPermissions)) {
                telephonyManager.requestCellInfoUpdate(getApplication().getMainExecutor(), new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> list) {

                        try {
                            // An empty list means the scan saw no cells, so the cards stay as they
                            // are.
                            if (list.size() > 0) {
                                List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
                                for (int i = 0; cellInfo != null && i < cellInfo.size(); i++) {
                                    // refreshSimInfo runs once per registered cell, so two
                                    // registered cells rebuild the cards twice.
                                    if (cellInfo.get(i).isRegistered()) {

                                        refreshSimInfo();
                                    }
                                }
                            }
                        } catch (SecurityException e) {
                            // getAllCellInfo throws SecurityException if location access was
                            // withdrawn after the check. The exception is printed and this update
                            // is dropped.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                PermissionUtils.requestPermissions(this, phonePermissions, 6);
            }

        } else {
            // One listener serves every request, so listening again replaces its registration
            // and onDestroy can remove it.
            if (cellInfoListener == null) cellInfoListener = new PhoneStateListener() {
                @Override
                public void onCellInfoChanged(List<CellInfo> list) {
                    super.onCellInfoChanged(list);

                    // The listener can fire after location permission has been withdrawn. It then
                    // returns without touching the cards.
                    if (ContextCompat.checkSelfPermission(NetworkInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
                    for (int i = 0; cellInfo != null && i < cellInfo.size(); i++) {
                        if (cellInfo.get(i).isRegistered()) {

                            refreshSimInfo();
                        }
                    }
                }
            };
            telephonyManager.listen(cellInfoListener, PhoneStateListener.LISTEN_CELL_INFO);
        }


    }

    /**
     * Also hides the spinner, because this ends a loading path that found no SIM data.
     */
    private void hideSimCards() {
        progress.setVisibility(View.GONE);
        cvSim1.setVisibility(View.GONE);
        cvSim2.setVisibility(View.GONE);

    }

    @OnClick({R.id.llSim1, R.id.llSim2, R.id.ivRefresh, R.id.ivEnd, R.id.llWifi})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ivEnd) {
            onBackPressed();
            return;
        }
        try {
            switch (view.getId()) {
                case R.id.ivRefresh:
                    // Refreshing needs GPS on. Otherwise a dialog offers the location settings
                    // with request code 7, and onActivityResult answers that code with
                    // delayedRefresh.
                    if (isGpsEnabled(this)) {
                        delayedRefresh();
                    } else {
                        DialogHelper.showLocationConfirmationDialog(this, view1 -> AppUtils.requestLocationSettings(this, 7));
                    }
                    break;
                case R.id.llSim1:
                    onSim1Clicked();
                    break;
                case R.id.llSim2:
                    onSim2Clicked();
                    break;

                case R.id.llWifi:
                    onWifiClicked();
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    private void onSim1Clicked() {

        // The choice is stored before the location check because openSimDetails can run later from
        // onActivityResult with code 4.
        selectedSim = 1;
        checkLocationThenDetails();
    }

    private void onSim2Clicked() {
        selectedSim = 2;
        checkLocationThenDetails();
    }

    private void onWifiClicked() {
        checkWifiDetails();
    }


    /**
     * Kept separate from onCreate; its only step is the toolbar setup, which also starts telephony
     * and ads.
     */
    private void init() {
        setUpToolbar();
    }


    /**
     * Leaves the spinner and the empty-state views alone; each caller sets those itself.
     */
    private void hideAllCards() {
        cvSim1.setVisibility(View.GONE);
        cvSim2.setVisibility(View.GONE);
        cvWifi.setVisibility(View.GONE);
    }

    /**
     * Clears the empty state and shows or hides the Wi-Fi card from the current active network. On
     * API 22 and later, with READ_PHONE_STATE granted, it then reads the active subscription list
     * and shows the SIM cards when the list has entries. Without that permission it returns after
     * the Wi-Fi step and leaves subscriptions unchanged.
     */
    private void loadSubscriptions() {
        tvNoDataFound.setVisibility(View.GONE);
        ivNoNetwork.setVisibility(View.GONE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                updateWifiInfo();
            } else {
                cvWifi.setVisibility(View.GONE);

            }
        } else {
            cvWifi.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptions != null) {
                subscriptionCount = subscriptions.size();
                if (subscriptionCount > 0) {
                    showSimCards();
                } else {
                    cvSim1.setVisibility(View.GONE);
                    cvSim2.setVisibility(View.GONE);
                }
            } else {
                // A null list together with no active network is the empty state, so the no-data
                // views come back.
                if (activeNetworkInfo == null) {
                    ivNoNetwork.setVisibility(View.VISIBLE);
                    tvNoDataFound.setVisibility(View.VISIBLE);
                }

                cvSim1.setVisibility(View.GONE);
                cvSim2.setVisibility(View.GONE);
            }
        } else {
            cvSim1.setVisibility(View.GONE);
            cvSim2.setVisibility(View.GONE);
        }

    }

    /**
     * Request code 4 makes onActivityResult open the details when the user returns from location
     * settings, whatever they chose there.
     */
    private void checkLocationThenDetails() {
        if (isGpsEnabled(this)) {
            openSimDetails();
        } else {

            DialogHelper.showLocationConfirmationDialog(this, view -> AppUtils.requestLocationSettings(this, 4));


        }
    }

    /**
     * Wi-Fi details need both a connection and GPS. Code 3 resumes through onActivityResult, and
     * openWifiDetails then checks only the connection again.
     */
    private void checkWifiDetails() {
        if (AppUtils.isConnectingToInternet(this)) {
            if (isGpsEnabled(this)) {
                openWifiDetails();
            } else {

                DialogHelper.showLocationConfirmationDialog(this, view -> AppUtils.requestLocationSettings(this, 3));


            }
        } else {
            DialogHelper.showNoInternetDialog(this);
        }
    }


    /**
     * Keeps the card that matches simSlotIndex. Any index other than 0 or 1 leaves both cards as
     * they were.
     */
    private void showSelectedSimCard() {
        if (simSlotIndex == 0) {
            cvSim1.setVisibility(View.VISIBLE);
            cvSim2.setVisibility(View.GONE);
        } else if (simSlotIndex == 1) {
            cvSim2.setVisibility(View.VISIBLE);
            cvSim1.setVisibility(View.GONE);
        }
    }


    /**
     * Applies the ASU-derived dBm from GsmSignalListener to the SIM whose position in cellInfos
     * holds a GSM cell: position 0 updates SIM 1 and position 1 updates SIM 2. cellInfos holds
     * only what the last refreshSimInfo stored, and the value is written to sim1Dbm for both
     * positions.
     */
    private void updateGsmNetwork(int signal) {

        this.sim1Dbm = signal;
        for (int i = 0; i < cellInfos.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (cellInfos.get(i) instanceof CellInfoGsm) {


                    if (i == 1) {
                        updateSim2Network("GSM", sim1Dbm);
                        ivNetSim2.setImageResource(R.drawable.ic_2g);

                    } else if (i == 0) {
                        updateSim1Network("GSM", sim1Dbm);
                        ivNetSim1.setImageResource(R.drawable.ic_2g);

                    }
                }
            }


        }


    }

    /**
     * Shows both cards and then walks the subscriptions; with exactly one subscription,
     * showSelectedSimCard hides the card of the empty slot. refreshSimInfo then fills the cards
     * from current data, and requestCellInfo asks for a fresh scan that refreshes them again.
     */
    private void showSimCards() {
        progress.setVisibility(View.GONE);
        cvSim1.setVisibility(View.VISIBLE);
        cvSim2.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (int i = 0; i < subscriptions.size(); i++) {
                simSlotIndex = subscriptions.get(i).getSimSlotIndex();
                if (subscriptionCount == 1) {

                    showSelectedSimCard();

                } else if (subscriptionCount == 0) {
                    cvSim1.setVisibility(View.GONE);
                    cvSim2.setVisibility(View.GONE);
                }

            }

            refreshSimInfo();
            requestCellInfo();
        } else {
            cvSim1.setVisibility(View.GONE);
            cvSim2.setVisibility(View.GONE);
        }


    }

    /**
     * For each active subscription it picks the manager of that subscription's slot, keeps that
     * SIM's registered cells in cellInfos, and uses the entry whose position equals the
     * subscription's position in the active list. GSM and LTE readings are range-checked, the
     * label and dBm go through updateSim1Network or updateSim2Network, and the matching 2G or 4G
     * icon is set. It returns early without location or phone-state permission, or when there is
     * no active subscription.
     */
    private void refreshSimInfo() {
        // Does nothing while the views are unbound, because the listeners and callbacks can call
        // in at any time.
        if (cvSim1 != null) {
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
                    }

                }
            }
            // The field list is reset on each refresh and refilled below with the registered cells
            // of all SIMs, which updateGsmNetwork reads by position.
            cellInfos = new ArrayList();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // In airplane mode both SIM cards are hidden and no cell is read.
            if (isAirplaneModeOn(this)) {
                cvSim1.setVisibility(View.GONE);
                cvSim2.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    TelephonyManager defaultManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


                    SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    List<SubscriptionInfo> activeSubList = subscriptionManager.getActiveSubscriptionInfoList();
                    // With no active SIM the platform answers null.
                    if (activeSubList == null) {
                        return;
                    }

                    for (int i = 0; i < activeSubList.size(); i++) {
                        int subID = activeSubList.get(i).getSubscriptionId();
                        int simSlotIndex = activeSubList.get(i).getSimSlotIndex();

                        if (simSlotIndex == 0) {
                            // Each per-SIM manager is created once and reused. A later
                            // subscription id in the same slot keeps the manager created first.
                            if (telephonySim1 == null) {
                                telephonySim1 = defaultManager.createForSubscriptionId(subID);
                            }

                            int state = telephonySim1.getSimState();
                            cellInfos = new ArrayList<>();
                            List<CellInfo> cellInfoList = telephonySim1.getAllCellInfo();
                            if (cellInfoList != null) {
                                for (CellInfo cellInfo : cellInfoList) {
                                    if (cellInfo.isRegistered()) {
                                        cellInfos.add(cellInfo);
                                    }
                                }
                            }

                            // i is the subscription's position in the active list, so a SIM at
                            // list position 1 uses the second registered cell. When there are
                            // fewer registered cells than that, nothing is drawn for SIM 1 on this
                            // pass.
                            if (!cellInfos.isEmpty() && cellInfos.size() > i) {
                                if (cellInfos.get(i) instanceof CellInfoGsm) {


                                    CellSignalStrengthGsm gsmSignalStrength = ((CellInfoGsm) cellInfos.get(i)).getCellSignalStrength();
                                    // From API P the GSM dBm is read directly, and a value outside
                                    // -113 to -51 becomes -113; for example, 0 becomes -113. On
                                    // earlier levels gsmSignalState is set so that
                                    // GsmSignalListener supplies the value, and this draw uses the
                                    // old sim1Dbm.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                                        sim1Dbm = gsmSignalStrength.getDbm();
                                        if (sim1Dbm < -113 || sim1Dbm > -51) {
                                            sim1Dbm = -113;
                                        }
                                    } else {
                                        gsmSignalState = 1;

                                    }

                                    sim1NetworkType = updateSim1Network("GSM", sim1Dbm);

                                    ivNetSim1.setImageResource(R.drawable.ic_2g);

                                } else if (cellInfos.get(i) instanceof CellInfoLte) {
                                    sim1Dbm = ((CellInfoLte) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                    // LTE readings outside -140 to -43 become -140. For example,
                                    // the unavailable marker Integer.MAX_VALUE is shown as -140.
                                    if (sim1Dbm < -140 || sim1Dbm > -43) {
                                        sim1Dbm = -140;
                                    }

                                    sim1NetworkType = updateSim1Network("LTE", sim1Dbm);

                                    ivNetSim1.setImageResource(R.drawable.ic_4g);

                                } else if (cellInfos.get(i) instanceof CellInfoWcdma) {
                                    // WCDMA cells are labelled EDGE and shown with the 2G icon,
                                    // and their dBm is not range-checked.
                                    sim1Dbm = ((CellInfoWcdma) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                    sim1NetworkType = updateSim1Network("EDGE", sim1Dbm);
                                    ivNetSim1.setImageResource(R.drawable.ic_2g);

                                } else {
                                    // NR and TD-SCDMA cells leave the SIM 1 card unchanged.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if (cellInfos.get(i) instanceof CellInfoNr) {

                                        } else if (cellInfos.get(i) instanceof CellInfoTdscdma) {

                                        }
                                    }
                                }
                            }

                            // The operator name is read only while the field is still null, so it
                            // is not updated again while this object lives.
                            if (sim1Name == null) {

                                sim1Name = telephonySim1.getSimOperatorName();
                                tvSim1Name.setText(getResources().getString(R.string.sim1, sim1Name));
                            }

                        } else if (simSlotIndex == 1) {
                            if (telephonySim2 == null) {
                                telephonySim2 = defaultManager.createForSubscriptionId(subID);
                            }

                            int state = telephonySim2.getSimState();

                            // This current type name is the fallback when no usable registered
                            // cell is found for slot 1.
                            String currentNetworkType = NetworkTypeNames.getNetworkTypeName(telephonySim2.getNetworkType());
                            cellInfos = new ArrayList<>();
                            List<CellInfo> cellInfoList = telephonySim2.getAllCellInfo();
                            if (cellInfoList != null) {
                                for (CellInfo cellInfo : cellInfoList) {
                                    if (cellInfo.isRegistered()) {
                                        cellInfos.add(cellInfo);
                                    }
                                }
                            }


                            if (!cellInfos.isEmpty() && cellInfos.size() > i) {
                                if (cellInfos.get(i) instanceof CellInfoGsm) {


                                    CellSignalStrengthGsm gsmSignalStrength = ((CellInfoGsm) cellInfos.get(i)).getCellSignalStrength();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                                        sim2Dbm = gsmSignalStrength.getDbm();
                                        if (sim2Dbm < -113 || sim2Dbm > -51) {
                                            sim2Dbm = -113;
                                        }
                                    } else {
                                        gsmSignalState = 1;

                                    }


                                    sim2NetworkType = updateSim2Network("GSM", sim2Dbm);
                                    ivNetSim2.setImageResource(R.drawable.ic_2g);
                                    // The last known SIM 2 type is saved in preferences, and that
                                    // saved value is what the subtitle below shows.
                                    prefs.setValue("secondSimNetworkType", "GSM");
                                } else if (cellInfos.get(i) instanceof CellInfoLte) {
                                    sim2Dbm = ((CellInfoLte) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                    if (sim2Dbm < -140 || sim2Dbm > -43) {
                                        sim2Dbm = -140;
                                    }

                                    sim2NetworkType = updateSim2Network("LTE", sim2Dbm);
                                    ivNetSim2.setImageResource(R.drawable.ic_4g);
                                    prefs.setValue("secondSimNetworkType", "LTE");
                                } else if (cellInfos.get(i) instanceof CellInfoWcdma) {
                                    sim2Dbm = ((CellInfoWcdma) cellInfos.get(i)).getCellSignalStrength().getDbm();
                                    sim2NetworkType = updateSim2Network("EDGE", sim2Dbm);
                                    ivNetSim2.setImageResource(R.drawable.ic_2g);
                                    prefs.setValue("secondSimNetworkType", "EDGE");
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if (!(cellInfos.get(i) instanceof CellInfoNr) && !(cellInfos.get(i) instanceof CellInfoTdscdma)) {
                                            String message = "else  " + cellInfos.size() + "  " + i;
                                        }
                                    } else {
                                        String message = "lastData  " + cellInfos.size() + "  " + i;
                                    }

                                }
                            } else {
                                // With no usable cell and an Unknown type, the gauge is redrawn
                                // with the saved type and the previous sim2Dbm, and GSM is then
                                // stored. For example, if LTE was saved, the gauge uses the LTE
                                // scale but the subtitle then reads GSM.
                                if (currentNetworkType.equalsIgnoreCase("Unknown")) {
                                    sim2NetworkType = updateSim2Network(prefs.getValue("secondSimNetworkType", "GSM"), sim2Dbm);
                                    ivNetSim2.setImageResource(R.drawable.ic_2g);
                                    String message = "Unknown  " + cellInfos.size();
                                    prefs.setValue("secondSimNetworkType", "GSM");

                                } else {
                                    // The current type is saved first and read straight back, so
                                    // the label passed on equals currentNetworkType.
                                    prefs.setValue("secondSimNetworkType", currentNetworkType);

                                    if (currentNetworkType.equalsIgnoreCase("LTE")) {
                                        sim2NetworkType = updateSim2Network(prefs.getValue("secondSimNetworkType", "LTE"), sim2Dbm);
                                        ivNetSim2.setImageResource(R.drawable.ic_4g);
                                    } else {
                                        sim2NetworkType = updateSim2Network(prefs.getValue("secondSimNetworkType", "GSM"), sim2Dbm);
                                        ivNetSim2.setImageResource(R.drawable.ic_2g);
                                    }


                                }

                            }


                            if (sim2Name == null) {

                                sim2Name = telephonySim2.getSimOperatorName();
                                tvSim2Name.setText(getResources().getString(R.string.sim2, sim2Name));
                            }


                            // The subtitle comes from the saved preference, not from the label
                            // drawn on the gauge.
                            if (tvSim2SubText != null)

                                tvSim2SubText.setText(getString(R.string.network_type, prefs.getValue("secondSimNetworkType", "GSM")));

                        }
                    }
                }
            }

        }
    }


    /**
     * Uses the same gauge scheme as the SIMs with a -30 ceiling and bands -30 to -70, -71 to -80
     * and -81 to -90. For example, an RSSI of -75 gets the sim1 colour. Below -90 the colour stays
     * as it was.
     */
    private void updateWifiSignal(int signal) {

        circleProgressWifi.setProgress(-30);
        circleProgressWifi.setProgressMax(-signal);
        if (signal >= -70 && signal <= -30) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
        } else if (signal >= -80 && signal <= -71) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
        } else if (signal >= -90 && signal <= -81) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
        } else if (signal >= -29) {
            circleProgressWifi.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
        }
        circleProgressWifi.setBackgroundProgressBarColor(ContextCompat.getColor(this, R.color.gray_progress));

        circleProgressWifi.setProgressBarWidth(3);
        circleProgressWifi.setStartAngle(0);
        circleProgressWifi.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);


    }

    /**
     * Besides the toolbar, it starts telephony setup and the ads, so it belongs to creation only.
     */
    private void setUpToolbar() {

        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.network_info2));
        ivEnd.setImageResource(R.drawable.ic_back);
        ivRefresh.setVisibility(View.VISIBLE);
        initTelephony();
        setupAds();

    }

    /**
     * Empty, so nothing happens when the base class or the ad reports completion.
     */
    @Override
    public void onComplete() {

    }

    /**
     * Fills the Wi-Fi card from the current connection. The card and the spinner change even when
     * Wi-Fi is disabled; in that case the texts keep their old values.
     */
    private void updateWifiInfo() {
        if (cvWifi != null) {
            progress.setVisibility(View.GONE);
            cvWifi.setVisibility(View.VISIBLE);
            tvNoDataFound.setVisibility(View.GONE);
            ivNoNetwork.setVisibility(View.GONE);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The platform reports an SSID wrapped in double quotes when it decodes as UTF-8,
                // so the quotes are removed before display.
                wifiName = wifiInfo.getSSID().replaceAll("\"", "");
                wifiRssi = wifiInfo.getRssi();
                wifiChannel = AppUtils.wifiFrequencyToChannel(wifiInfo.getFrequency());
                tvWifiName.setText(wifiName);
                tvWifiSubText.setText(getResources().getString(R.string.channel_type, String.valueOf(wifiChannel)));
                tvCircleProgress.setText(String.valueOf(wifiRssi));
                updateWifiSignal(wifiRssi);
            }

        }
    }

    /**
     * Called from onCreate, from checkConnectivity and from the airplane receiver. The listener
     * objects are created on the first call only, so onPause and onDestroy stop the ones
     * registered earlier.
     */
    private void initTelephony() {

        prefs = AppPref.getInstance(this);

        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Both fields hold the same default manager. The GSM listener is attached through
        // telephonyListenManager, which is the field onPause and onDestroy use to detach it.
        telephonyListenManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (sim1SignalListener == null) {
            sim1SignalListener = new Sim1SignalListener();
            sim2SignalListener = new Sim2SignalListener();

            gsmSignalListener = new GsmSignalListener();
        }
        // Listening again with the same listener object replaces its registration, so repeated
        // calls do not stack callbacks. loadSubscriptions runs last because it needs
        // connectivityManager, which is set above.
        telephonyListenManager.listen(gsmSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        loadSubscriptions();
    }

    /**
     * Reads the airplane flag with a default of 0, meaning off. The Global key name is passed to
     * Settings.System here.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Any exception, including a missing location service, counts as GPS off.
     */
    public static boolean isGpsEnabled(Activity activity) {
        boolean isEnabled;
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            isEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            isEnabled = false;
        }
        return isEnabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                delayedRefresh();
                break;
            case 3:
                openWifiDetails();
                break;
            case 4:
                openSimDetails();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.displayInterstitial(this);
        super.onBackPressed();
    }
}
