/*
 * Shows the signal strength of the first SIM, the second SIM or Wi-Fi on a gauge, with labels, an
 * operator or access point name and channel details. onCreate runs init, which reaches
 * setupTelephony through initDisplayMetrics. setupTelephony loads the active subscriptions, reads
 * cell data in refreshCellSignals, restores the normal or advanced display mode and starts a Wi-Fi
 * scan loop. After that, the cell info callbacks, the per-SIM and legacy signal listeners, the
 * Wi-Fi scan receiver and the airplane mode receiver write shared fields and redraw the screen.
 * These fields are the per-SIM dBm, range and labels, arfcnList, the Wi-Fi values and the three
 * mode flags. normalModeEnabled decides whether a redraw goes through updateCompactDisplay or
 * updateDetailedDisplay, and the mode flags decide which source those methods show.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.ads.AdManager;
import app.ads.AppUtils;
import app.ads.NetworkTypeNames;
import app.ads.PermissionUtils;
import app.callback.CompletionCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.github.anastr.speedviewlib.SpeedView;
import com.github.anastr.speedviewlib.components.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * getCompletionCallback hands this activity to the base class as the callback, and onComplete does
 * nothing.
 */
public class SignalActivity extends BaseActivity implements CompletionCallback {

    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.ivWifi)
    AppCompatImageView ivWifi;
    @BindView(R.id.tvRssi)
    AppCompatTextView tvRssi;
    @BindView(R.id.tvAccessPoint)
    AppCompatTextView tvAccessPoint;
    @BindView(R.id.tvChannel)
    AppCompatTextView tvChannel;
    @BindView(R.id.tvFrequency)
    AppCompatTextView tvFrequency;
    @BindView(R.id.tvLinkSpeeed)
    AppCompatTextView tvLinkSpeeed;
    @BindView(R.id.tvNetworkType)
    AppCompatTextView tvNetworkType;
    @BindView(R.id.tvSpeed)
    AppCompatTextView tvSpeed;
    @BindView(R.id.tvdbm)
    AppCompatTextView tvdbm;
    @BindView(R.id.speedView)
    SpeedView speedView;

    /**
     * Written by WifiScanReceiver from the current connection info. The SSID has its quotes
     * stripped, and frequency and link speed are kept as text so that they can be passed straight
     * into the string resources.
     */
    private String wifiSsid, wifiFrequency, wifiLinkSpeed;
    /**
     * Derived from the connection frequency by AppUtils.wifiFrequencyToChannel each time a scan
     * result arrives while Wi-Fi is the active network type.
     */
    private int wifiChannel;
    /**
     * Channel number of the last cell identity read: UARFCN for WCDMA, ARFCN for GSM, EARFCN for
     * LTE. applyCellInfo stores 0 below API N.
     */
    private int currentArfcn;
    /**
     * Snapshot from ConnectivityManager, refreshed in setupTelephony and on every scan result. The
     * displays treat Wi-Fi as usable only when this reports TYPE_WIFI.
     */
    private NetworkInfo activeNetwork;
    private ConnectivityManager connectivityManager;
    /**
     * Created once per slot by createForSubscriptionId in refreshCellSignals and then reused.
     * listenSimSignals registers only when both exist.
     */
    private TelephonyManager sim1TelephonyManager, sim2TelephonyManager;
    /**
     * Last dBm per SIM. The Q+ signal callback, the cell reads in refreshCellSignals and
     * updateGsmSignal write these values, and they are copied to tvSpeed and the needle only for
     * the selected SIM.
     */
    private int sim1Dbm, sim2Dbm;
    /**
     * Per-SIM display strings. Each is set together with the gauge range whenever a cell's radio
     * type is recognised, and compact mode shows the generation label where detailed mode shows
     * the dBm unit.
     */
    private String sim1OperatorName, sim2OperatorName, sim1SignalLabel, sim2SignalLabel, sim1NetworkType, sim2NetworkType, sim1GenerationLabel, sim2GenerationLabel;
    /**
     * Network type name of the default TelephonyManager. It replaces a SIM's own type only when it
     * is not "unknown".
     */
    private String dataNetworkTypeName;
    /**
     * Gauge range per SIM: -140 to -43 for LTE and -110 to -50 for the types labelled 2G. The
     * values are 0 until a cell has been classified.
     */
    private float sim1MinDbm, sim1MaxDbm, sim2MinDbm, sim2MaxDbm;
    /**
     * simSlot is the slot index of the last subscription visited in refreshCellSignals.
     * defaultDataSubId is read on API N+ only while mobile data is the active network.
     * subscriptionCount mirrors the size of the subscription list.
     */
    private int simSlot, defaultDataSubId, subscriptionCount;
    /**
     * 1 for normal and 2 for advanced, saved under "advance_mode" when the radio selection
     * changes.
     */
    private int advanceMode;

    /**
     * 0 means SIM one, 1 means SIM two and 2 means Wi-Fi. WifiScanReceiver changes the gauge only
     * when this is 2.
     */
    public int selectedNetwork;
    /**
     * selectSim1Mode, selectSim2Mode and selectWifiMode each set exactly one of these flags, and
     * both display methods branch on them in the order Wi-Fi, SIM one, SIM two.
     */
    public boolean sim1ModeActive, wifiModeActive, sim2ModeActive;
    private WifiManager wifiManager;
    /**
     * serviceAvailable becomes false when airplane mode is seen on, so the receiver rebuilds
     * telephony only on the first "off" broadcast after that. normalModeEnabled picks the compact
     * display over the detailed one.
     */
    private boolean serviceAvailable = true, normalModeEnabled = true;

    @BindView(R.id.rlMain)
    NestedScrollView rlMain;
    @BindView(R.id.llSim1NoSelected)
    LinearLayout llSim1NoSelected;
    @BindView(R.id.tvSim1NoSelected)
    AppCompatTextView tvSim1NoSelected;
    @BindView(R.id.ivSim1NoSelected)
    AppCompatImageView ivSim1NoSelected;
    @BindView(R.id.llSim2NoSelected)
    LinearLayout llSim2NoSelected;
    @BindView(R.id.tvSim2NoSelected)
    AppCompatTextView tvSim2NoSelected;
    @BindView(R.id.ivSim2NoSelected)
    AppCompatImageView ivSim2NoSelected;
    @BindView(R.id.llWifiNoSelected)
    LinearLayout llWifiNoSelected;
    @BindView(R.id.tvWifiNoSelected)
    AppCompatTextView tvWifiNoSelected;
    @BindView(R.id.ivWifiNoSelected)
    AppCompatImageView ivWifiNoSelected;
    @BindView(R.id.clData)
    ConstraintLayout clData;
    @BindView(R.id.clSpeed)
    ConstraintLayout clSpeed;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radioNormal)
    RadioButton radioNormal;
    @BindView(R.id.radioAdvance)
    RadioButton radioAdvance;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    /**
     * Registered in startWifiScan. Every scan result it handles starts the next scan.
     */
    private SignalActivity.WifiScanReceiver wifiScanReceiver = new SignalActivity.WifiScanReceiver();
    private PhoneStateListener sim1Listener, sim2Listener, defaultListener, cellInfoListener;
    private TelephonyManager telephonyManager, defaultTelephonyManager;
    /**
     * Active subscriptions from SubscriptionManager. A null list is handled the same as an empty
     * one, by hiding the selector panels.
     */
    private List<SubscriptionInfo> subscriptions = new ArrayList<>();
    /**
     * Channel numbers from the current cell pass, in the order the cells were read. Detailed mode
     * shows entry 0 for SIM one and, with two subscriptions, the last entry for SIM two.
     */
    private ArrayList<Integer> arfcnList = new ArrayList<>();
    private IntentFilter wifiScanFilter = new IntentFilter();
    private SignalActivity.AirplaneModeReceiver airplaneModeReceiver = new SignalActivity.AirplaneModeReceiver();
    /**
     * Registered cells from the last processCellInfos call. A cell's position in this list is
     * taken as its SIM: 0 for SIM one and 1 for SIM two.
     */
    private List<CellInfo> registeredCells = new ArrayList<>();
    private AppPref appPref;
    /**
     * Lets updateWifiRssi write the SSID into tvAccessPoint only once. Later changes reach the
     * screen through the display methods instead.
     */
    private boolean wifiSsidPending = true;
    // 1 while a GSM reading still has to come from the legacy signal strength callback, 2 once it was applied
    private int gsmDbmState = 0;
    /**
     * Both tasks are cancelled and cleared on back press when present.
     */
    private AsyncTask<Void, Void, String> wifiSsidTask;
    private AsyncTask<Void, Void, ArrayList<Integer>> arfcnListTask;

    /**
     * All three must be granted before cell info is requested on API P and up. Otherwise they are
     * requested with request code 6.
     */
    private String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The pending tasks are cancelled and cleared before the interstitial is shown, so a second
     * back press skips the cancel. super.onBackPressed then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (wifiSsidTask != null && !wifiSsidTask.isCancelled()) {
            wifiSsidTask.cancel(true);
            wifiSsidTask = null;
        }
        if (arfcnListTask != null && !arfcnListTask.isCancelled()) {
            arfcnListTask.cancel(true);
            arfcnListTask = null;
        }
        AdManager.displayInterstitial(this);
        super.onBackPressed();
    }

    /**
     * All screen and telephony setup starts from init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

    }

    /**
     * Shows the panel for simSlot 0 or 1 and hides the other one. Any other slot value leaves both
     * panels as they were.
     */
    private void showSelectedSim() {

        if (simSlot == 0) {
            llSim1NoSelected.setVisibility(View.VISIBLE);
            llSim2NoSelected.setVisibility(View.GONE);
        } else if (simSlot == 1) {
            llSim2NoSelected.setVisibility(View.VISIBLE);
            llSim1NoSelected.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only the registered cells from the list and hands each one to applyCellInfo with its
     * position, so the first registered cell fills SIM one fields and the second fills SIM two
     * fields. For example, three registered cells hide the SIM two panel, but applyCellInfo still
     * runs for indices 0, 1 and 2, and index 2 only adds its channel number.
     */
    private void processCellInfos(List<CellInfo> cellInfo) {
        // The default data subscription is refreshed only while mobile data is the active network
        // on API N and up. Otherwise the previous value, or 0, stays.
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            }
        }
        if (cellInfo.size() > 0) {
            // Both lists are replaced rather than appended to, so entries from an earlier update
            // do not pile up.
            arfcnList = new ArrayList<>();
            registeredCells = new ArrayList<>();
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i).isRegistered()) {
                    registeredCells.add(cellInfo.get(i));
                }
            }

            // The SIM two panel appears only when exactly two cells are registered. An empty cell
            // list hides it as well.
            if (registeredCells.size() != 2) {
                llSim2NoSelected.setVisibility(View.GONE);
            } else {
                llSim2NoSelected.setVisibility(View.VISIBLE);
            }
            for (int j = 0; j < registeredCells.size(); j++) {
                applyCellInfo(registeredCells.get(j), j);
            }
        } else {
            llSim2NoSelected.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the network type, gauge range, labels and icon of the SIM at the given index from the
     * cell's radio type. WCDMA is shown as EDGE with the 2G range, and CDMA is shown as GSM and
     * adds no channel number. Other cell types change nothing. An index other than 0 or 1 only
     * appends the channel number.
     */
    private void applyCellInfo(CellInfo cellInfo, int index) {
        if (cellInfo instanceof CellInfoWcdma) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentArfcn = ((CellInfoWcdma) cellInfo).getCellIdentity().getUarfcn();
            } else {
                currentArfcn = 0;
            }
            // The channel number is appended before the index check, so arfcnList keeps the same
            // order as the registered cells.
            arfcnList.add(currentArfcn);
            if (index == 1) {
                setSim2NetworkType("EDGE");
                sim2MinDbm = -110;
                sim2MaxDbm = -50;
                sim2GenerationLabel = "2G";
                sim2SignalLabel = "RSSI";
                ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
            } else if (index == 0) {
                setSim1NetworkType("EDGE");
                sim1MinDbm = -110;
                sim1MaxDbm = -50;
                sim1GenerationLabel = "2G";
                sim1SignalLabel = "RSSI";
                ivSim1NoSelected.setImageResource(R.drawable.ic_2g);
            }

        } else if (cellInfo instanceof CellInfoCdma) {
            if (index == 1) {
                setSim2NetworkType("GSM");
                sim2MinDbm = -110;
                sim2MaxDbm = -50;
                sim2GenerationLabel = "2G";
                sim2SignalLabel = "RSSI";
                ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
            } else if (index == 0) {
                setSim1NetworkType("GSM");
                sim1MinDbm = -110;
                sim1MaxDbm = -50;
                sim1GenerationLabel = "2G";
                sim1SignalLabel = "RSSI";
                ivSim1NoSelected.setImageResource(R.drawable.ic_2g);

            }

        } else if (cellInfo instanceof CellInfoGsm) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentArfcn = ((CellInfoGsm) cellInfo).getCellIdentity().getArfcn();
            } else {
                currentArfcn = 0;
            }
            arfcnList.add(currentArfcn);
            if (index == 1) {
                setSim2NetworkType("GSM");
                sim2MinDbm = -110;
                sim2MaxDbm = -50;
                sim2GenerationLabel = "2G";
                sim2SignalLabel = "RSSI";
                ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
            } else if (index == 0) {
                setSim1NetworkType("GSM");
                sim1MinDbm = -110;
                sim1MaxDbm = -50;
                sim1GenerationLabel = "2G";
                sim1SignalLabel = "RSSI";
                ivSim1NoSelected.setImageResource(R.drawable.ic_2g);
            }

        } else if (cellInfo instanceof CellInfoLte) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentArfcn = ((CellInfoLte) cellInfo).getCellIdentity().getEarfcn();
            } else {
                currentArfcn = 0;
            }
            arfcnList.add(currentArfcn);
            if (index == 1) {
                setSim2NetworkType("LTE");
                // LTE uses a wider range, -140 to -43 dBm, with RSRP as the label and a 4G icon.
                sim2MinDbm = -140;
                sim2MaxDbm = -43;
                sim2GenerationLabel = "4G";
                sim2SignalLabel = "RSRP";
                ivSim2NoSelected.setImageResource(R.drawable.ic_4g);
            } else if (index == 0) {
                setSim1NetworkType("LTE");
                sim1MinDbm = -140;
                sim1MaxDbm = -43;
                sim1GenerationLabel = "4G";
                sim1SignalLabel = "RSRP";
                ivSim1NoSelected.setImageResource(R.drawable.ic_4g);
            }

        }
    }

    /**
     * Called with each scan result while Wi-Fi is selected. It redraws the current display mode,
     * then moves the needle to the RSSI, for example -67. A reading of 0 moves the needle but
     * leaves the old number in tvSpeed. With Wi-Fi disabled, the needle drops to -90, the bottom
     * of the Wi-Fi range.
     */
    private void updateWifiRssi(int rssi) {
        if (wifiManager.isWifiEnabled()) {
            if (wifiSsidPending) {
                tvAccessPoint.setText(wifiSsid);
                wifiSsidPending = false;
            }
            if (normalModeEnabled) {
                updateCompactDisplay();
            } else {
                updateDetailedDisplay();
            }
            speedView.speedTo(rssi);
            if (rssi != 0) {
                tvSpeed.setText(String.valueOf(rssi));
            }
        } else {
            speedView.speedTo(-90);
            if (normalModeEnabled) {
                updateCompactDisplay();
            } else {
                updateDetailedDisplay();
            }
        }
    }

    /**
     * Looks up the Settings.Global airplane mode key through Settings.System. A missing value
     * defaults to 0, and any non-zero value counts as on.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Shows the banner in rlAds and preloads the interstitial that onBackPressed displays.
     */
    private void loadAds() {
        AdManager.displayBanner(this, rlAds);
        AdManager.loadInterstitial(this);
    }

    /**
     * Hides the Wi-Fi selector as well as both SIM selectors. This is used when there is no
     * subscription or while airplane mode is on.
     */
    private void hideSimPanels() {
        llWifiNoSelected.setVisibility(View.GONE);
        llSim1NoSelected.setVisibility(View.GONE);
        llSim2NoSelected.setVisibility(View.GONE);
    }

    /**
     * Shows the Wi-Fi panel, restores the stored display mode and picks a default source. A stored
     * value of 0, the default before any choice is saved, checks neither radio button and keeps
     * the current normalModeEnabled. Each call attaches a new radio group listener that replaces
     * the previous one. Cell info callbacks call this again, so a source chosen earlier is not
     * overridden.
     */
    private void setupAdvanceMode() {
        llWifiNoSelected.setVisibility(View.VISIBLE);
        // Values 1 and 2 are written only by the radio group listener below.
        int advanceValue = AppPref.getInstance(this).getValue("advance_mode", 0);
        if (advanceValue == 1) {
            radioNormal.setChecked(true);
            radioNormal.setTextColor(getResources().getColor(R.color.color_text_setting));
            normalModeEnabled = true;
            updateCompactDisplay();
        } else if (advanceValue == 2) {
            radioAdvance.setChecked(true);
            radioAdvance.setTextColor(getResources().getColor(R.color.color_text_setting));
            radioNormal.setTextColor(getResources().getColor(R.color.color_switch_text));
            normalModeEnabled = false;
            updateDetailedDisplay();
        }
        // Any subscription starts in SIM one mode with the needle at -43, the LTE maximum, and a
        // SIM two or Wi-Fi selection is kept. No subscription falls back to Wi-Fi mode with the
        // SIM panels hidden.
        if (subscriptions != null) {
            subscriptionCount = subscriptions.size();
            if (subscriptionCount > 0) {
                if (!sim2ModeActive && !wifiModeActive) {
                    speedView.speedTo(-43);
                    selectSim1Mode();
                }
            } else {
                // The default TelephonyManager is fetched again before Wi-Fi mode is forced for
                // lack of subscriptions.
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                hideSimPanels();
                selectWifiMode();
            }
        } else {
            hideSimPanels();
            selectWifiMode();
        }
        // Saves the choice and redraws at once in the chosen mode. In a RadioGroup only one button
        // is checked, so only one of the two blocks runs.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (radioNormal.isChecked()) {
                advanceMode = 1;
                AppPref.getInstance(this).setValue("advance_mode", advanceMode);
                radioNormal.setTextColor(getResources().getColor(R.color.color_text_setting));
                radioAdvance.setTextColor(getResources().getColor(R.color.color_switch_text));
                normalModeEnabled = true;
                updateCompactDisplay();
            }
            if (radioAdvance.isChecked()) {
                advanceMode = 2;
                AppPref.getInstance(this).setValue("advance_mode", advanceMode);
                radioAdvance.setTextColor(getResources().getColor(R.color.color_text_setting));
                radioNormal.setTextColor(getResources().getColor(R.color.color_switch_text));
                normalModeEnabled = false;
                updateDetailedDisplay();
            }
        });
    }

    /**
     * The scan-results broadcast drives WifiScanReceiver, which starts the next scan, so scanning
     * keeps going while the receiver is registered. wifiManager is first assigned here, and the
     * Wi-Fi display paths need it before they run. The action is added to the same filter object
     * on every call.
     */
    private void startWifiScan() {
        wifiScanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, wifiScanFilter);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }

    /**
     * Airplane mode on: the data area and radio group are hidden and "no service" is shown, and
     * after 500 ms the gauge is set to the Wi-Fi range with the needle at the bottom. Airplane
     * mode off: telephony is rebuilt and a fresh cell info read is started.
     */
    private void updateAirplaneState() {
        if (isAirplaneModeOn(getApplicationContext())) {
            if (serviceAvailable) {
                serviceAvailable = false;
            }
            radioGroup.setVisibility(View.INVISIBLE);
            clData.setVisibility(View.GONE);
            hideSimPanels();
            hideWifiDetails();
            tvSpeed.setText("0");
            tvAccessPoint.setText(getString(R.string.no_service));
            tvdbm.setText(" ");
            new Handler().postDelayed(() -> {
                speedView.setMinSpeed(-90);
                speedView.setMaxSpeed(-30);
                speedView.speedTo(-90);
            }, 500L);
        } else {
            clData.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.VISIBLE);
            setupTelephony();
            requestCellInfo();
        }
    }

    /**
     * The display metrics are filled and not read afterwards. The call that matters is
     * setupTelephony, which is the first telephony setup after onCreate.
     */
    private void initDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setupTelephony();
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_signal;
    }

    /**
     * subId here is the listener's own index, 0 for SimOneSignalListener and 1 for
     * SimTwoSignalListener, not a subscription id. Below API Q no dBm is read from signalStrength.
     * Every call, including one with null, ends with a full refreshCellSignals, which reads the
     * cells again.
     */
    public void onSignalStrengthChanged(SignalStrength signalStrength, int subId) {
        if (signalStrength != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<CellSignalStrength> signalStrengthList = signalStrength.getCellSignalStrengths();
                // all entries are readings of this listener's own SIM
                for (CellSignalStrength cellSignalStrength : signalStrengthList) {
                    if (subId == 0) {
                        sim1Dbm = cellSignalStrength.getDbm();
                        if (tvSpeed != null && sim1ModeActive) {
                            tvSpeed.setText(String.valueOf(sim1Dbm));
                        }
                    } else {
                        if (subId == 1) {
                            sim2Dbm = cellSignalStrength.getDbm();
                            if (tvSpeed != null && sim2ModeActive) {
                                tvSpeed.setText(String.valueOf(sim2Dbm));
                            }
                        }
                    }
                    // Only the first reported entry is used; later ones (other radio
                    // technologies of the same SIM) are ignored.
                    break;
                }
            }
        }
        refreshCellSignals();
    }

    /**
     * Works in two stages. First, on API 22 and up, it sets panel visibility and, for a single
     * SIM, selects that SIM from the subscription list. Then, on API N and up and outside airplane
     * mode, it reads the registered cells of each slot's own TelephonyManager, stores dBm, type,
     * range, labels and channel, and updates the gauge for the selected SIM.
     */
    private void refreshCellSignals() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (subscriptions != null) {
                for (int j = 0; j < subscriptions.size(); j++) {
                    // arfcnList is emptied on each subscription pass, so only the stage-two reads
                    // that follow fill it.
                    arfcnList = new ArrayList<>();

                    // After the loop simSlot holds the slot of the last subscription.
                    // showSelectedSim and the SIM two channel check rely on this.
                    simSlot = subscriptions.get(j).getSimSlotIndex();
                    // With two subscriptions both panels are shown and the current selection is
                    // kept. With one subscription that SIM is selected again on every refresh, and
                    // Wi-Fi is deselected.
                    if (subscriptionCount == 2) {
                        try {
                            llSim1NoSelected.setVisibility(View.VISIBLE);
                            llSim2NoSelected.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (subscriptionCount == 1) {
                        deselectWifi();
                        showSelectedSim();
                        if (simSlot == 0) {
                            selectSim1();
                            deselectSim2();
                            selectedNetwork = 0;
                            sim1ModeActive = true;
                            wifiModeActive = false;
                            sim2ModeActive = false;
                            if (normalModeEnabled) {
                                updateCompactDisplay();
                            } else {
                                updateDetailedDisplay();
                            }
                        } else if (simSlot == 1) {
                            deselectSim1();
                            selectSim2();
                            selectedNetwork = 1;
                            sim2ModeActive = true;
                            sim1ModeActive = false;
                            wifiModeActive = false;
                            if (normalModeEnabled) {
                                updateCompactDisplay();
                            } else {
                                updateDetailedDisplay();
                            }
                        }
                    } else {
                        llSim1NoSelected.setVisibility(View.GONE);
                        llSim2NoSelected.setVisibility(View.GONE);
                    }
                }
            } else {
                hideSimPanels();
            }
        }
        // Airplane mode hides both SIM panels and skips the cell reads, so the last values stay on
        // screen.
        if (isAirplaneModeOn(this)) {
            if (llSim1NoSelected != null) {
                llSim1NoSelected.setVisibility(View.GONE);
                llSim2NoSelected.setVisibility(View.GONE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TelephonyManager defaultManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE nothing is read and the method returns early.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (subscriptions != null) {
                    for (int j = 0; j < subscriptions.size(); j++) {
                        int subId = subscriptions.get(j).getSubscriptionId();
                        int slotIndex = subscriptions.get(j).getSimSlotIndex();
                        // Slot 0 always fills the SIM one fields, whatever the subscription's
                        // position in the list.
                        if (slotIndex == 0) {
                            if (sim1TelephonyManager == null) {
                                sim1TelephonyManager = defaultManager.createForSubscriptionId(subId);
                            }
                            sim1TelephonyManager.getSimState();
                            // Only registered cells count. A null answer from getAllCellInfo
                            // leaves the list empty.
                            List<CellInfo> simCell = new ArrayList<>();
                            if (sim1TelephonyManager.getAllCellInfo() != null) {
                                for (CellInfo cell : sim1TelephonyManager.getAllCellInfo()) {
                                    if (cell.isRegistered()) {
                                        simCell.add(cell);
                                    }
                                }
                            }
                            // The cell is taken at the subscription's position j, not at 0. If SIM
                            // one is listed second (j = 1) but has only one registered cell,
                            // nothing is classified and the previous values stay.
                            if (!simCell.isEmpty() && j < simCell.size()) {
                                if (simCell.get(j) instanceof CellInfoGsm) {
                                    CellSignalStrengthGsm gSignalStrength = ((CellInfoGsm) simCell.get(j)).getCellSignalStrength();
                                    // From API P the GSM dBm is read directly, and anything
                                    // outside -113 to -51 becomes -113. For example, -120 gives
                                    // -113 and -40 gives -113. Below P, gsmDbmState is set to 1 so
                                    // that GsmSignalListener supplies the value from the legacy
                                    // reading.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        sim1Dbm = gSignalStrength.getDbm();
                                        if ((-113 > sim1Dbm) || (-51 < sim1Dbm)) {
                                            sim1Dbm = -113;
                                        }
                                    } else {
                                        gsmDbmState = 1;
                                    }
                                    setSim1NetworkType("GSM");
                                    if (ivSim1NoSelected != null) {
                                        ivSim1NoSelected.setImageResource(R.drawable.ic_2g);
                                    }
                                    currentArfcn = ((CellInfoGsm) simCell.get(j)).getCellIdentity().getArfcn();
                                    arfcnList.add(currentArfcn);
                                    sim1MinDbm = -110;
                                    sim1MaxDbm = -50;
                                    sim1GenerationLabel = "2G";
                                    sim1SignalLabel = "RSSI";
                                } else if (simCell.get(j) instanceof CellInfoLte) {
                                    // An LTE dBm outside -140 to -43 becomes -140. This includes
                                    // CellInfo.UNAVAILABLE, which is Integer.MAX_VALUE.
                                    sim1Dbm = ((CellInfoLte) simCell.get(j)).getCellSignalStrength().getDbm();
                                    if ((-140 > sim1Dbm) || (-43 < sim1Dbm)) {
                                        sim1Dbm = -140; //default value
                                    }

                                    setSim1NetworkType("LTE");
                                    if (ivSim1NoSelected != null) {
                                        ivSim1NoSelected.setImageResource(R.drawable.ic_4g);
                                    }

                                    currentArfcn = ((CellInfoLte) simCell.get(j))
                                            .getCellIdentity().getEarfcn();
                                    arfcnList.add(currentArfcn);
                                    sim1MinDbm = -140;
                                    sim1MaxDbm = -43;
                                    sim1GenerationLabel = "4G";
                                    sim1SignalLabel = "RSRP";
                                } else if (simCell.get(j) instanceof CellInfoWcdma) {

                                    // WCDMA is labelled EDGE and given the 2G range. Its dBm is
                                    // stored without clamping.
                                    setSim1NetworkType("EDGE");
                                    sim1Dbm = ((CellInfoWcdma) simCell.get(j)).getCellSignalStrength().getDbm();
                                    if (ivSim1NoSelected != null) {
                                        ivSim1NoSelected.setImageResource(R.drawable.ic_2g);
                                    }

                                    currentArfcn = ((CellInfoWcdma) simCell.get(j))
                                            .getCellIdentity().getUarfcn();
                                    arfcnList.add(currentArfcn);
                                    sim1MinDbm = -110;
                                    sim1MaxDbm = -50;
                                    sim1GenerationLabel = "2G";
                                    sim1SignalLabel = "RSSI";
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (simCell.get(j) instanceof CellInfoNr) {
                                    } else if (simCell.get(j) instanceof CellInfoTdscdma) {
                                    }
                                }
                            }
                            // The operator name is read once and cached for the rest of the
                            // activity.
                            if (sim1OperatorName == null) {
                                sim1OperatorName = sim1TelephonyManager.getSimOperatorName();
                            }

                            // Only the selected SIM moves the number and the needle. The other
                            // slot just keeps its fields up to date.
                            if (tvSpeed != null && sim1ModeActive) {
                                tvSpeed.setText(String.valueOf(sim1Dbm));
                                speedView.speedTo(sim1Dbm);
                            }
                            // currentArfcn holds the channel of the cell read last in this pass.
                            if (tvChannel != null && sim1ModeActive) {
                                tvChannel.setText(getString(R.string.arfcn_value, String.valueOf(currentArfcn)));
                            }

                        } else if (slotIndex == 1) {
                            if (sim2TelephonyManager == null) {
                                sim2TelephonyManager = defaultManager.createForSubscriptionId(subId);
                            }
                            sim2TelephonyManager.getSimState();
                            // This network type name is used only when no registered cell can be
                            // classified for SIM two.
                            int networkType = sim2TelephonyManager.getNetworkType();
                            String typeNetwork = NetworkTypeNames.getNetworkTypeName(networkType);

                            List<CellInfo> simCell = new ArrayList<>();
                            if (sim2TelephonyManager.getAllCellInfo() != null) {
                                for (CellInfo cell : sim2TelephonyManager.getAllCellInfo()) {
                                    if (cell.isRegistered()) {
                                        simCell.add(cell);
                                    }
                                }
                            }

                            if (!simCell.isEmpty() && j < simCell.size()) {
                                if (simCell.get(j) instanceof CellInfoGsm) {
                                    CellSignalStrengthGsm gSignalStrength = ((CellInfoGsm) simCell.get(j)).getCellSignalStrength();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        sim2Dbm = gSignalStrength.getDbm();
                                        if ((-113 > sim2Dbm) || (-51 < sim2Dbm)) {
                                            sim2Dbm = -113;
                                        }
                                    } else {
                                        gsmDbmState = 1;
                                    }

                                    setSim2NetworkType("GSM");
                                    if (ivSim2NoSelected != null) {
                                        ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
                                    }
                                    // The type is saved under "secondSimNetworkType" and becomes
                                    // the fallback when no cell can be read later.
                                    appPref.setValue("secondSimNetworkType", "GSM");

                                    currentArfcn = ((CellInfoGsm) simCell.get(j)).getCellIdentity().getArfcn();
                                    arfcnList.add(currentArfcn);
                                    sim2MinDbm = -110;
                                    sim2MaxDbm = -50;
                                    sim2GenerationLabel = "2G";
                                    sim2SignalLabel = "RSSI";
                                } else if (simCell.get(j) instanceof CellInfoLte) {

                                    sim2Dbm = ((CellInfoLte) simCell.get(j)).getCellSignalStrength().getDbm();
                                    if ((-140 > sim2Dbm) || (-43 < sim2Dbm)) {
                                        sim2Dbm = -140; //default value
                                    }
                                    setSim2NetworkType("LTE");
                                    if (ivSim2NoSelected != null) {
                                        ivSim2NoSelected.setImageResource(R.drawable.ic_4g);
                                    }
                                    appPref.setValue("secondSimNetworkType", "LTE");

                                    currentArfcn = ((CellInfoLte) simCell.get(j))
                                            .getCellIdentity().getEarfcn();
                                    arfcnList.add(currentArfcn);

                                    sim2MinDbm = -140;
                                    sim2MaxDbm = -43;
                                    sim2GenerationLabel = "4G";
                                    sim2SignalLabel = "RSRP";
                                } else if (simCell.get(j) instanceof CellInfoWcdma) {

                                    sim2Dbm = ((CellInfoWcdma) simCell.get(j)).getCellSignalStrength().getDbm();
                                    setSim2NetworkType("EDGE");
                                    if (ivSim2NoSelected != null) {
                                        ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
                                    }
                                    appPref.setValue("secondSimNetworkType", "EDGE");


                                    currentArfcn = ((CellInfoWcdma) simCell.get(j))
                                            .getCellIdentity().getUarfcn();
                                    arfcnList.add(currentArfcn);

                                    sim2MinDbm = -110;
                                    sim2MaxDbm = -50;
                                    sim2GenerationLabel = "2G";
                                    sim2SignalLabel = "RSSI";
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (simCell.get(j) instanceof CellInfoNr) {
                                    } else if (simCell.get(j) instanceof CellInfoTdscdma) {
                                    }
                                }
                            } else {
                                // When no cell can be classified, 0 takes the channel slot. If the
                                // type is "Unknown", the saved type name, or GSM when none is
                                // saved, is shown with the 2G range, and GSM is then saved. A
                                // known type is saved first and decides between the LTE range and
                                // the 2G range.
                                arfcnList.add(0);
                                if (typeNetwork.equalsIgnoreCase("Unknown")) {
                                    setSim2NetworkType(appPref.getValue("secondSimNetworkType", "GSM"));
                                    if (ivSim2NoSelected != null) {
                                        ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
                                    }
                                    appPref.setValue("secondSimNetworkType", "GSM");
                                    sim2MinDbm = -110;
                                    sim2MaxDbm = -50;
                                    sim2GenerationLabel = "2G";
                                    sim2SignalLabel = "RSSI";
                                } else {
                                    appPref.setValue("secondSimNetworkType", typeNetwork);
                                    // The name was saved on the line before, so this read returns
                                    // typeNetwork itself.
                                    if (typeNetwork.equalsIgnoreCase("LTE")) {
                                        setSim2NetworkType(appPref.getValue("secondSimNetworkType", "LTE"));
                                        if (ivSim2NoSelected != null) {
                                            ivSim2NoSelected.setImageResource(R.drawable.ic_4g);
                                        }
                                        sim2MinDbm = -140;
                                        sim2MaxDbm = -43;
                                        sim2GenerationLabel = "4G";
                                        sim2SignalLabel = "RSRP";
                                    } else {
                                        setSim2NetworkType(appPref.getValue("secondSimNetworkType", "GSM"));
                                        if (ivSim2NoSelected != null) {
                                            ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
                                        }
                                        sim2MinDbm = -110;
                                        sim2MaxDbm = -50;
                                        sim2GenerationLabel = "2G";
                                        sim2SignalLabel = "RSSI";
                                    }
                                }
                            }
                            if (sim2OperatorName == null) {
                                sim2OperatorName = sim2TelephonyManager.getSimOperatorName();
                            }


                            // The channel text is written here only when the single subscription
                            // sits in slot 1, taken from the first list entry.
                            if (subscriptionCount == 1 && simSlot == 1) {
                                if (arfcnList != null && arfcnList.size() > 0) {
                                    if (tvChannel != null && sim2ModeActive) {
                                        tvChannel.setText(getString(R.string.arfcn_value, String.valueOf(arfcnList.get(0))));
                                    }
                                }
                            }
                            if (tvSpeed != null && sim2ModeActive) {
                                tvSpeed.setText(String.valueOf(sim2Dbm));
                                speedView.speedTo(sim2Dbm);
                            }
                        }

                    }


                } else {
                    hideSimPanels();
                }
            }
        }
    }

    /**
     * The callback ignores the list it is given and reads telephonyManager.getAllCellInfo again.
     * For every registered cell found it runs processCellInfos, setupAdvanceMode and
     * refreshCellSignals, so two registered cells run the full update twice per change.
     */
    private void listenCellInfo() {
        // One listener serves every call, so listening again replaces its registration and
        // onDestroy can remove it.
        if (cellInfoListener == null) cellInfoListener = new PhoneStateListener() {
            @Override
            public void onCellInfoChanged(List<CellInfo> cellInfo) {
                super.onCellInfoChanged(cellInfo);
                if (ContextCompat.checkSelfPermission(SignalActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // This is the callback used below API Q. Without ACCESS_FINE_LOCATION it returns
                // before the cell list is read.
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                // A device without cell info answers null.
                if (cellInfoList == null) {
                    return;
                }
                for (int i = 0; i < cellInfoList.size(); i++) {
                    if ((cellInfoList.get(i).isRegistered())) {
                        processCellInfos(cellInfoList);
                        setupAdvanceMode();
                        refreshCellSignals();
                    }
                }
            }
        };
        telephonyManager.listen(cellInfoListener, PhoneStateListener.LISTEN_CELL_INFO);
    }

    /**
     * The airplane receiver is registered in onResume and the scan receiver in startWifiScan.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which the catch absorbs. telephonyManager is fetched again so that the cell info listener
     * can be removed. Every registered listener is then stopped with LISTEN_NONE.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (airplaneModeReceiver != null) {
                unregisterReceiver(airplaneModeReceiver);
            }
            if (wifiScanReceiver != null) {
                unregisterReceiver(wifiScanReceiver);
            }
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (sim1TelephonyManager != null) {
            sim1TelephonyManager.listen(sim1Listener, PhoneStateListener.LISTEN_NONE);
        }
        if (sim2TelephonyManager != null) {
            sim2TelephonyManager.listen(sim2Listener, PhoneStateListener.LISTEN_NONE);
        }

        if (defaultTelephonyManager != null) {
            defaultTelephonyManager.listen(defaultListener, PhoneStateListener.LISTEN_NONE);
        }
        if (cellInfoListener != null) {
            telephonyManager.listen(cellInfoListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Only the two per-SIM listeners are stopped here, and onResume starts them again.
     */
    @Override
    public void onPause() {
        super.onPause();

        listenSimSignals(PhoneStateListener.LISTEN_NONE);

    }

    /**
     * The per-SIM listeners start only when both slot managers exist, which happens after a
     * refresh has seen subscriptions in both slots. The airplane receiver is then registered and
     * the airplane state applied, which rebuilds telephony and requests cell info when airplane
     * mode is off. A final refresh follows when subscriptions exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listenSimSignals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        IntentFilter airplaneMode = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(airplaneModeReceiver, airplaneMode);
        updateAirplaneState();
        if (defaultTelephonyManager != null) {
            defaultTelephonyManager.listen(defaultListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        if (subscriptions != null) {
            subscriptionCount = subscriptions.size();
            if (subscriptionCount > 0) {
                refreshCellSignals();
            } else {
                hideSimPanels();
            }
        } else {
            hideSimPanels();
        }
    }

    /**
     * Both slot managers are needed. When only one exists, no per-SIM listener is registered or
     * removed, and that SIM is updated only through cell info callbacks and resumes.
     */
    private void listenSimSignals(int events) {
        if (sim1TelephonyManager != null && sim2TelephonyManager != null) {
            sim1TelephonyManager.listen(sim1Listener, events);
            sim2TelephonyManager.listen(sim2Listener, events);
        }
    }

    /**
     * The toolbar end icon acts as the back button, and onViewClicked routes it to onBackPressed.
     */
    private void init() {
        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.signal_strength_sims_wifi));
        ivEnd.setImageResource(R.drawable.ic_back);

        appPref = AppPref.getInstance(this);
        initDisplayMetrics();
        loadAds();
    }

    /**
     * Choosing a SIM shows its stored dBm at once, before selectSim1Mode or selectSim2Mode redraws
     * the labels and range. Choosing Wi-Fi clears the screen, and the next scan result fills it.
     */
    @OnClick({R.id.ivEnd, R.id.llSim1NoSelected, R.id.llSim2NoSelected, R.id.llWifiNoSelected})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;
            case R.id.llSim1NoSelected:
                tvSpeed.setText(String.valueOf(sim1Dbm));
                speedView.speedTo(sim1Dbm);
                selectSim1Mode();
                break;
            case R.id.llSim2NoSelected:
                tvSpeed.setText(String.valueOf(sim2Dbm));
                speedView.speedTo(sim2Dbm);
                selectSim2Mode();
                break;
            case R.id.llWifiNoSelected:
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                selectWifiMode();
                break;
        }
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {

    }

    /**
     * On API P and up, the three permissions are checked first. If any is missing, they are
     * requested and nothing else happens here. On Q and up a single cell update is requested and
     * handled on the main executor, and a SecurityException thrown while reading the cells is only
     * printed.
     */
    private void requestCellInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (PermissionUtils.hasAllPermissions(this, requiredPermissions)) {
                // All permissions granted, proceed with the requested operation
                if (ContextCompat.checkSelfPermission(SignalActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A single cell update can be requested from API Q on. API P, which has no
                    // such request, listens for cell info changes as older versions do.
                    telephonyManager.requestCellInfoUpdate(getApplication().getMainExecutor(), new TelephonyManager.CellInfoCallback() {
                        @Override
                        public void onCellInfo(List<CellInfo> cellInfo) {
                            try {
                                // The delivered list is not used. The cells are read again from
                                // telephonyManager, and each registered entry triggers the same
                                // three steps as in listenCellInfo.
                                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                                if (cellInfoList == null) {
                                    return;
                                }
                                for (int i = 0; i < cellInfoList.size(); i++) {
                                    if ((cellInfoList.get(i).isRegistered())) {
                                        processCellInfos(cellInfoList);
                                        setupAdvanceMode();
                                        refreshCellSignals();
                                    }
                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();

                            }
                        }
                    });


                } else {
                    listenCellInfo();
                }
            } else {
                // Request permissions
                PermissionUtils.requestPermissions(this, requiredPermissions, 6);
            }
        } else {
            // Below API P the activity listens for cell info changes instead of requesting a
            // single update, as it does on API P.
            listenCellInfo();
        }
    }

    /**
     * Any exception inside this method is swallowed. On API 22 and up without READ_PHONE_STATE it
     * returns before the panel styling, gauge sections, mode restore and Wi-Fi scan. In that case
     * wifiManager stays unset and the Wi-Fi display paths, which read it, are not ready.
     */
    private void setupTelephony() {
        try {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // The default TelephonyManager is stored twice: telephonyManager serves cell info, and
            // defaultTelephonyManager serves the legacy GSM listener.
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            defaultTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();

            // The listeners are made once: pause and destroy stop the ones registered earlier.
            if (sim1Listener == null) {
                sim1Listener = new SignalActivity.SimOneSignalListener();
                sim2Listener = new SignalActivity.SimTwoSignalListener();
                defaultListener = new SignalActivity.GsmSignalListener();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager sm = SubscriptionManager.from(this);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // A non-empty list triggers an immediate refresh. A null or empty list hides all
                // selector panels.
                subscriptions = sm.getActiveSubscriptionInfoList();
                if (subscriptions != null) {
                    subscriptionCount = subscriptions.size();

                    if (subscriptionCount > 0) {
                        refreshCellSignals();
                    } else {
                        hideSimPanels();
                    }
                } else {
                    hideSimPanels();
                }
            }
            // SIM one is drawn as the selected source until a selection method restyles the
            // panels.
            llSim1NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_selected));
            ivSim1NoSelected.setColorFilter(ContextCompat.getColor(this, R.color.white));
            ivSim1NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_bg_operator));
            tvSim1NoSelected.setTextColor(getResources().getColor(R.color.color_heading));


            // The gauge sections, the saved display mode and the Wi-Fi scan are set up only once a
            // valid subscription state is known.
            setupSpeedSections();
            setupAdvanceMode();
            startWifiScan();
        } catch (Exception e) {

        }


    }

    /**
     * Detailed Wi-Fi layout: channel, frequency and link speed are shown, and the network type
     * view is hidden but keeps its space.
     */
    private void showWifiDetails() {
        tvChannel.setVisibility(View.VISIBLE);
        tvFrequency.setVisibility(View.VISIBLE);
        tvLinkSpeeed.setVisibility(View.VISIBLE);
        tvNetworkType.setVisibility(View.INVISIBLE);
        tvAccessPoint.setVisibility(View.VISIBLE);
    }

    /**
     * Clears all texts and the Wi-Fi icon, sets the Wi-Fi range of -90 to -30 and parks the needle
     * at -89. clSpeed stays hidden until a later compact or detailed redraw makes it visible
     * again.
     */
    private void selectWifiMode() {
        selectedNetwork = 2;
        wifiModeActive = true;
        sim1ModeActive = false;
        sim2ModeActive = false;
        speedView.setMinSpeed(-90);
        speedView.setMaxSpeed(-30);
        tvSpeed.setText("");
        tvRssi.setText("");
        tvdbm.setText("");
        tvAccessPoint.setText("");
        tvChannel.setText("");
        tvFrequency.setText("");
        tvLinkSpeeed.setText("");
        tvNetworkType.setText("");
        ivWifi.setImageResource(0);
        speedView.speedTo(-89);
        clSpeed.setVisibility(View.INVISIBLE);
        selectWifi();
        deselectSim1();
        deselectSim2();
    }

    /**
     * The selected style is a highlighted background, a white icon tint and heading-coloured text.
     * The deselect methods undo each of these.
     */
    private void selectWifi() {
        llWifiNoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_selected));
        ivWifiNoSelected.setColorFilter(ContextCompat.getColor(this, R.color.white));
        ivWifiNoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_bg_operator));
        tvWifiNoSelected.setTextColor(getResources().getColor(R.color.color_heading));
    }

    /**
     * Used when Wi-Fi is selected but unavailable. The network type view stays visible because
     * showWifiOffline puts the link speed text there.
     */
    private void hideWifiSpeedDetails() {
        tvChannel.setVisibility(View.INVISIBLE);
        tvFrequency.setVisibility(View.INVISIBLE);
        tvNetworkType.setVisibility(View.VISIBLE);
        tvLinkSpeeed.setVisibility(View.INVISIBLE);
        tvAccessPoint.setVisibility(View.VISIBLE);
    }

    /**
     * Every detail view except the access point line is hidden, keeping its space.
     */
    private void hideWifiDetails() {
        tvChannel.setVisibility(View.INVISIBLE);
        tvFrequency.setVisibility(View.INVISIBLE);
        tvNetworkType.setVisibility(View.INVISIBLE);
        tvLinkSpeeed.setVisibility(View.INVISIBLE);
        tvAccessPoint.setVisibility(View.VISIBLE);
    }

    /**
     * The flags are set before redrawing because both display methods choose their branch from
     * them.
     */
    private void selectSim2Mode() {
        selectedNetwork = 1;
        sim2ModeActive = true;
        sim1ModeActive = false;
        wifiModeActive = false;
        if (normalModeEnabled) {
            updateCompactDisplay();
        } else {
            updateDetailedDisplay();
        }
        deselectWifi();
        deselectSim1();
        selectSim2();
    }

    private void deselectSim2() {
        llSim2NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_not_selected));
        ivSim2NoSelected.setColorFilter(ContextCompat.getColor(this, R.color.color_operator));
        ivSim2NoSelected.setBackground(null);
        tvSim2NoSelected.setTextColor(getResources().getColor(R.color.color_operator_text));
    }

    /**
     * Same order as selectSim2Mode: flags first, then the redraw, then the panel styles.
     */
    private void selectSim1Mode() {
        selectedNetwork = 0;
        sim1ModeActive = true;
        wifiModeActive = false;
        sim2ModeActive = false;
        if (normalModeEnabled) {
            updateCompactDisplay();
        } else {
            updateDetailedDisplay();
        }
        deselectWifi();
        selectSim1();
        deselectSim2();
    }

    private void deselectSim1() {
        llSim1NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_not_selected));
        ivSim1NoSelected.setColorFilter(ContextCompat.getColor(this, R.color.color_operator));
        ivSim1NoSelected.setBackground(null);
        tvSim1NoSelected.setTextColor(getResources().getColor(R.color.color_operator_text));
    }

    private void deselectWifi() {
        llWifiNoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_not_selected));
        ivWifiNoSelected.setColorFilter(ContextCompat.getColor(this, R.color.color_operator));
        ivWifiNoSelected.setBackground(null);
        tvWifiNoSelected.setTextColor(getResources().getColor(R.color.color_operator_text));
    }

    private void selectSim1() {
        llSim1NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_selected));
        ivSim1NoSelected.setColorFilter(ContextCompat.getColor(this, R.color.white));
        ivSim1NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_bg_operator));
        tvSim1NoSelected.setTextColor(getResources().getColor(R.color.color_heading));
    }

    private void selectSim2() {
        llSim2NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_operator_selected));
        ivSim2NoSelected.setColorFilter(ContextCompat.getColor(this, R.color.white));
        ivSim2NoSelected.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_bg_operator));
        tvSim2NoSelected.setTextColor(getResources().getColor(R.color.color_heading));
    }

    /**
     * Applies a dBm from the legacy GSM reading. The value always goes into sim1Dbm, while the
     * loop only renames GSM entries of registeredCells by position, 0 for SIM one and 1 for SIM
     * two. Below API N the loop changes nothing.
     */
    private void updateGsmSignal(int dbm) {
        sim1Dbm = dbm;
        for (int j = 0; j < registeredCells.size(); j++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (registeredCells.get(j) instanceof CellInfoGsm) {
                    if (j == 1) {
                        setSim2NetworkType("GSM");
                        ivSim2NoSelected.setImageResource(R.drawable.ic_2g);
                    } else if (j == 0) {
                        setSim1NetworkType("GSM");
                        ivSim1NoSelected.setImageResource(R.drawable.ic_2g);
                    }
                }
            }
        }
    }

    /**
     * SIM detail layout: channel and network type are shown, and the frequency and link speed
     * views are hidden but keep their space.
     */
    private void showSimDetails() {
        tvFrequency.setVisibility(View.INVISIBLE);
        tvNetworkType.setVisibility(View.VISIBLE);
        tvLinkSpeeed.setVisibility(View.INVISIBLE);
        tvChannel.setVisibility(View.VISIBLE);
        tvAccessPoint.setVisibility(View.VISIBLE);
    }

    /**
     * Compact SIM layout: only the operator line stays visible.
     */
    private void hideSimDetails() {
        tvFrequency.setVisibility(View.INVISIBLE);
        tvNetworkType.setVisibility(View.INVISIBLE);
        tvLinkSpeeed.setVisibility(View.INVISIBLE);
        tvChannel.setVisibility(View.INVISIBLE);
        tvAccessPoint.setVisibility(View.VISIBLE);
    }

    /**
     * When defaultDataSubId is 2, the default manager's current type name replaces the argument
     * unless that name is "unknown". For example, a live LTE name is shown even if the cell was
     * classified as GSM. For any other id the argument is used as given.
     */
    private void setSim2NetworkType(String type) {
        if (defaultDataSubId == 1) {
            sim2NetworkType = type;
        } else if (defaultDataSubId == 2) {
            dataNetworkTypeName = NetworkTypeNames.getNetworkTypeName(telephonyManager.getNetworkType());
            if (dataNetworkTypeName.equalsIgnoreCase("unknown")) {
                sim2NetworkType = type;
            } else {
                sim2NetworkType = dataNetworkTypeName;
            }
        } else {
            sim2NetworkType = type;
        }
    }

    /**
     * Mirror of setSim2NetworkType: the live type name is used only when defaultDataSubId is 1 and
     * is not "unknown".
     */
    private void setSim1NetworkType(String type) {
        if (defaultDataSubId == 1) {
            dataNetworkTypeName = NetworkTypeNames.getNetworkTypeName(telephonyManager.getNetworkType());
            if (dataNetworkTypeName.equalsIgnoreCase("unknown")) {
                sim1NetworkType = type;
            } else {
                sim1NetworkType = dataNetworkTypeName;
            }
        } else if (defaultDataSubId == 2) {
            sim1NetworkType = type;
        } else {
            sim1NetworkType = type;
        }
    }

    /**
     * Full view of the selected source. Wi-Fi details appear only when the active network is of
     * type Wi-Fi and Wi-Fi is enabled; otherwise showWifiOffline is used. For a SIM, the stored
     * labels, operator, network type and channel are shown, and the gauge range is set from that
     * SIM's min and max. An exception from the gauge setters is printed and leaves the old range.
     */
    private void updateDetailedDisplay() {
        clSpeed.setVisibility(View.VISIBLE);
        // Wifi is selected
        if (wifiModeActive) {
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (wifiManager.isWifiEnabled()) {
                        showWifiDetails();
                        ivWifi.setImageResource(R.drawable.ic_wifi);
                        tvRssi.setText(getResources().getString(R.string.rssi_simple));
                        tvAccessPoint.setText(wifiSsid);
                        tvChannel.setText(getResources().getString(R.string.channel_simple, "" + wifiChannel));
                        tvFrequency.setText(String.format("%s MHz", getResources().getString(R.string.frequency, wifiFrequency)));
                        tvLinkSpeeed.setText(String.format("%s Mbps", getResources().getString(R.string.link_speed_simple, wifiLinkSpeed)));
                        tvdbm.setText(getString(R.string.dbm));
                        speedView.setMinSpeed(-90);
                        speedView.setMaxSpeed(-30);
                    } else {
                        showWifiOffline();
                    }
                } else {
                    showWifiOffline();
                }
            } else {
                showWifiOffline();
            }
        } else if (sim1ModeActive) {
            showSimDetails();
            ivWifi.setImageResource(R.drawable.ic_signal);
            tvRssi.setText(sim1SignalLabel);
            tvAccessPoint.setText(sim1OperatorName);
            if (arfcnList.size() > 0) {
                tvChannel.setText(getString(R.string.arfcn_value, String.valueOf(arfcnList.get(0))));
            }
            tvNetworkType.setText(sim1NetworkType);
            tvdbm.setText(getString(R.string.dbm));
            try {
                speedView.setMinSpeed(sim1MinDbm);
                speedView.setMaxSpeed(sim1MaxDbm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sim2ModeActive) {
            showSimDetails();
            ivWifi.setImageResource(R.drawable.ic_signal);
            tvRssi.setText(sim2SignalLabel);
            tvAccessPoint.setText(sim2OperatorName);
            // With two subscriptions SIM two shows the last entry: its own, added after SIM one's,
            // which is missing when SIM one has no usable cell. An empty list leaves the previous
            // channel text in place.
            if (arfcnList.size() > 0) {
                if (subscriptionCount == 1) {
                    tvChannel.setText(getString(R.string.arfcn_value, String.valueOf(arfcnList.get(0))));
                } else {
                    if (subscriptionCount == 2) {
                        tvChannel.setText(getString(R.string.arfcn_value, String.valueOf(arfcnList.get(arfcnList.size() - 1))));
                    }
                }
            }
            tvNetworkType.setText(sim2NetworkType);
            tvdbm.setText(getString(R.string.dbm));
            try {
                speedView.setMinSpeed(sim2MinDbm);
                speedView.setMaxSpeed(sim2MaxDbm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Short view of the selected source: name, signal label and range, with the generation label
     * such as 4G, or the Wi-Fi string, in the unit slot. A Wi-Fi source that is not active or not
     * enabled falls through to showNoWifi.
     */
    private void updateCompactDisplay() {
        clSpeed.setVisibility(View.VISIBLE);
        if (wifiModeActive) {
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (wifiManager.isWifiEnabled()) {
                        hideWifiDetails();
                        ivWifi.setImageResource(R.drawable.ic_wifi);
                        tvRssi.setText(getResources().getString(R.string.rssi_simple));
                        tvAccessPoint.setText(wifiSsid);
                        tvdbm.setText(getString(R.string.wifi));
                        speedView.setMinSpeed(-90);
                        speedView.setMaxSpeed(-30);
                    } else {
                        showNoWifi();
                    }
                } else {
                    showNoWifi();
                }
            } else {
                showNoWifi();
            }
        } else if (sim1ModeActive) {
            hideSimDetails();
            ivWifi.setImageResource(R.drawable.ic_signal);
            tvRssi.setText(sim1SignalLabel);
            tvAccessPoint.setText(sim1OperatorName);
            tvdbm.setText(sim1GenerationLabel);
            try {
                speedView.setMinSpeed(sim1MinDbm);
                speedView.setMaxSpeed(sim1MaxDbm);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (sim2ModeActive) {
            hideSimDetails();
            ivWifi.setImageResource(R.drawable.ic_signal);
            tvRssi.setText(sim2SignalLabel);
            tvAccessPoint.setText(sim2OperatorName);
            tvdbm.setText(sim2GenerationLabel);
            try {
                speedView.setMinSpeed(sim2MinDbm);
                speedView.setMaxSpeed(sim2MaxDbm);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resets the stored link speed to "0" and shows it as "0 Mbps" in the network type view. The
     * needle is left where it is.
     */
    private void showWifiOffline() {
        hideWifiSpeedDetails();
        tvSpeed.setText("0");
        wifiLinkSpeed = "0";
        ivWifi.setImageResource(R.drawable.ic_wifi);
        tvRssi.setText(getResources().getString(R.string.rssi_simple));
        tvAccessPoint.setText(" ");
        tvdbm.setText(getString(R.string.dbm));
        tvNetworkType.setText(String.format("%s Mbps", getResources().getString(R.string.link_speed_simple, wifiLinkSpeed)));
    }

    /**
     * Compact form of the unavailable Wi-Fi state. Unlike showWifiOffline, it also drops the
     * needle to -90.
     */
    private void showNoWifi() {
        hideWifiDetails();
        tvSpeed.setText("0");
        ivWifi.setImageResource(R.drawable.ic_wifi);
        tvRssi.setText(" ");
        tvAccessPoint.setText(" ");
        tvdbm.setText(getString(R.string.wifi));
        speedView.speedTo(-90);
    }

    /**
     * Handles airplane mode changes while registered between onResume and onDestroy.
     */
    private class AirplaneModeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the "state" extra counts as airplane mode on.
            boolean isAirplaneModeOn = intent.getBooleanExtra("state", true);

            if (isAirplaneModeOn) {
                if (serviceAvailable) {
                    serviceAvailable = false;
                }
                radioGroup.setVisibility(View.INVISIBLE);
                clData.setVisibility(View.GONE);
                hideSimPanels();
                hideWifiDetails();
                tvAccessPoint.setText(getString(R.string.no_service));
                tvdbm.setText(" ");
                // Same reset as updateAirplaneState, but after 2000 ms, and it also clears
                // tvSpeed.
                new Handler().postDelayed(() -> {
                    speedView.setMinSpeed(-90);
                    speedView.setMaxSpeed(-30);
                    speedView.speedTo(-90);
                    tvSpeed.setText("0");
                }, 2000L);
            } else {
                radioGroup.setVisibility(View.VISIBLE);
                clData.setVisibility(View.VISIBLE);
                // Only the first "off" after an "on" rebuilds telephony. updateAirplaneState then
                // runs setupTelephony a second time and requests cell info.
                if (!serviceAvailable) {
                    setupTelephony();
                    serviceAvailable = true;
                    listenSimSignals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    updateAirplaneState();
                    if (subscriptions != null) {
                        subscriptionCount = subscriptions.size();
                        if (subscriptionCount > 0) {
                            refreshCellSignals();
                        } else {
                            hideSimPanels();
                        }
                    } else {
                        hideSimPanels();
                    }
                }
            }
        }
    }

    /**
     * Splits the arc into twelve segments given as fractions of its length, 22 dp thick, with a
     * 0.015 gap between neighbours. Most segments are 0.07 long; the seventh is 0.06 and the last
     * is 0.074. The first two use color_sv_1, the next two color_sv_2 and the remaining eight
     * color_sv_3.
     */
    private void setupSpeedSections() {
        speedView.getSections().clear();
        speedView.addSections(new Section(0f, .07f, getResources().getColor(R.color.color_sv_1), speedView.dpTOpx(22f)),
                new Section(.085f, .155f, getResources().getColor(R.color.color_sv_1), speedView.dpTOpx(22f)),
                new Section(.17f, .24f, getResources().getColor(R.color.color_sv_2), speedView.dpTOpx(22f)),
                new Section(.255f, .325f, getResources().getColor(R.color.color_sv_2), speedView.dpTOpx(22f)),
                new Section(.34f, .41f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.425f, .495f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.51f, .57f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.585f, .655f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.67f, .74f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.755f, .825f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.84f, .91f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f)),
                new Section(.925f, .999f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22f))
        );
    }

    /**
     * Reports signal changes of the slot 0 manager as index 0.
     */
    public class SimOneSignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            SignalActivity.this.onSignalStrengthChanged(signalStrength, 0);

        }
    }

    /**
     * Reports signal changes of the slot 1 manager as index 1.
     */
    public class SimTwoSignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            SignalActivity.this.onSignalStrengthChanged(signalStrength, 1);

        }
    }

    /**
     * Registered on the default manager. Up to API P it turns the legacy GSM value into dBm, but
     * applies it only while gsmDbmState is 1. A refresh below P that meets a GSM cell sets the
     * state back to 1, so one reading is applied after each such refresh.
     */
    public class GsmSignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                // The legacy GSM value is turned into dBm as value * 2 - 113. For example, 31
                // gives -51, 0 gives -113 and 15 gives -83.
                int dbm = gsmSignalStrength * 2 - 113;
                if (gsmDbmState == 1) {
                    updateGsmSignal(dbm);
                    gsmDbmState = 2;
                }
            }
        }
    }

    /**
     * Each result restarts the scan and reads the current connection. While Wi-Fi is the active
     * type, the SSID, frequency, link speed and channel are stored, and the gauge is updated if
     * Wi-Fi is selected. With another network active and Wi-Fi disabled, or with no network at
     * all, a selected Wi-Fi gauge is reset.
     */
    class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    int wifiSignal = wifiInfo.getRssi();
                    if (wifiInfo != null) {
                        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                            String ssid = wifiInfo.getSSID();
                            // Connection info wraps the SSID in double quotes. For example,
                            // "MyNet" with quotes becomes MyNet.
                            wifiSsid = ssid.replaceAll("\"", "");
                        }
                    }
                    wifiFrequency = String.valueOf(wifiInfo.getFrequency());
                    wifiLinkSpeed = Integer.toString(wifiInfo.getLinkSpeed());
                    int freq = wifiInfo.getFrequency();
                    wifiChannel = AppUtils.wifiFrequencyToChannel(freq);
                    if (selectedNetwork == 2) {
                        updateWifiRssi(wifiSignal);
                    }
                } else {
                    if ((selectedNetwork == 2) && (!wifiManager.isWifiEnabled())) {
                        resetWifiSpeed();
                    }
                }
            } else {
                if (selectedNetwork == 2) {
                    resetWifiSpeed();
                }
            }
        }
    }

    /**
     * Redraws the current mode, then forces the needle to -90, the bottom of the Wi-Fi range.
     */
    private void resetWifiSpeed() {
        if (normalModeEnabled) {
            updateCompactDisplay();
        } else {
            updateDetailedDisplay();
        }
        speedView.speedTo(-90);
    }

}
