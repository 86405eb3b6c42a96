/*
 * Shows details for the SIM in slot 0: a title and network type from the launching intent, a
 * circular gauge coloured by the signal-strength extra, and either a 2G or an LTE card filled from
 * the registered cell. Start-up runs onCreate, init, setUpToolbar, loadSimInfo and
 * updateDataVisibility; when the GPS provider is on and a network type is known, updateSignalView
 * draws the gauge and calls readCellInfo. With GPS off the cards are hidden and a dialog offers
 * location settings under request code 4, whose result makes onActivityResult repeat the card and
 * gauge step. The MCC/MNC strings, channel number and cached TelephonyManager are fields shared
 * across these calls, so values from an earlier read remain when a later one skips them.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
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

import java.util.ArrayList;
import java.util.List;

public class Sim1DetailsActivity extends BaseActivity implements CompletionCallback {

    @BindView(R.id.tvFrequencyNo)
    AppCompatTextView tvFrequencyNo;
    @BindView(R.id.tvMCCMNC)
    AppCompatTextView tvMCCMNC;
    @BindView(R.id.clData4g)
    ConstraintLayout clData4g;
    @BindView(R.id.clData2g)
    ConstraintLayout clData2g;
    @BindView(R.id.dividerMain)
    View dividerMain;
    @BindView(R.id.circleProgressSim1)
    CircularProgressBar circleProgressSim1;
    @BindView(R.id.ivSim1End)
    AppCompatImageView ivSim1End;
    @BindView(R.id.tvCircleProgress)
    AppCompatTextView tvCircleProgress;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tvSim1Name)
    AppCompatTextView tvSim1Name;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.tvMCCMNCSim1)
    AppCompatTextView tvMCCMNCSim1;
    @BindView(R.id.tvCID)
    AppCompatTextView tvCID;
    @BindView(R.id.tvLAC)
    AppCompatTextView tvLAC;
    @BindView(R.id.tvCI)
    AppCompatTextView tvCI;
    @BindView(R.id.tvRSRQ)
    AppCompatTextView tvRSRQ;
    @BindView(R.id.tvBandwidth)
    AppCompatTextView tvBandwidth;
    @BindView(R.id.tvRSSI)
    AppCompatTextView tvRSSI;
    @BindView(R.id.tvSNR)
    AppCompatTextView tvSNR;
    @BindView(R.id.tvCQI)
    AppCompatTextView tvCQI;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.clCard)
    ConstraintLayout clCard;
    @BindView(R.id.clDone)
    ConstraintLayout clDone;
    @BindView(R.id.tvSim1SubText)
    AppCompatTextView tvSim1SubText;
    /**
     * Channel number of the cell last read by readCellInfo (UARFCN, ARFCN or EARFCN by
     * technology); it is 0 below API 24 and is displayed by updateSignalView.
     */
    private int arfcn = 0;
    private SubscriptionManager subscriptionManager;
    /**
     * Slot of the first active subscription as set by loadSimInfo; keeps its default 0 when there
     * is none, which selects the SIM 1 title.
     */
    private int simSlotIndex;
    /**
     * Replaced by the system list in loadSimInfo, which may leave it null; updateSignalView checks
     * for that before reading entry 0.
     */
    private List<SubscriptionInfo> activeSubscriptions = new ArrayList<>();
    /**
     * Set from the NetType intent extra and null when that extra is absent; LTE, compared ignoring
     * case, picks the 4G card and icon, any other value the 2G ones.
     */
    private String networkType = "";
    /**
     * Created on the first slot-0 subscription seen and then reused, so later reads stay bound to
     * that subscription.
     */
    private TelephonyManager telephonyManager;
    /**
     * LTE values filled by readCellInfo and written to the 4G card; they stay empty where the API
     * level gives no value, and bandwidth starts as a single space.
     */
    private String rssi = "";
    private String cellId = "";
    private String rsrq = "";
    private String rssnr = "";
    private String cqi = "";
    private String bandwidth = " ";
    /**
     * Written by readCellInfo from the cell identity, then overwritten by updateSignalView from
     * the subscription when a SIM is active.
     */
    private String mccString;
    private String mncString;

    /**
     * Hides the 2G and 4G detail cards and the divider.
     */
    private void hideCellularViews() {
        clData2g.setVisibility(View.GONE);
        clData4g.setVisibility(View.GONE);
        dividerMain.setVisibility(View.GONE);
    }

    /**
     * The dialog's confirm action opens location settings with request code 4, the code
     * onActivityResult waits for.
     */
    private void requestLocationSettings() {
        DialogHelper.showLocationConfirmationDialog(this, dialog -> {
            AppUtils.requestLocationSettings(Sim1DetailsActivity.this, 4);
        });
    }

    /**
     * GPS off hides every card and prompts; a known network type shows one data card plus the done
     * area and divider; a null type hides all cards.
     */
    private void updateDataVisibility() {
        if (!isGpsEnabled(Sim1DetailsActivity.this)) {
            hideAllCards();
            requestLocationSettings();
            return;
        }

        if (networkType != null) {
            if (networkType.equalsIgnoreCase("LTE")) {
                clData4g.setVisibility(View.VISIBLE);
                clData2g.setVisibility(View.GONE);
            } else {
                clData4g.setVisibility(View.GONE);
                clData2g.setVisibility(View.VISIBLE);
            }
            clDone.setVisibility(View.VISIBLE);
            dividerMain.setVisibility(View.VISIBLE);

            // Update signal view only if API >= 22
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                updateSignalView();
            }
        } else {
            hideAllCards();
        }
    }

    /**
     * Fills the cell cards for slot 0; it returns without touching any view when READ_PHONE_STATE
     * is not granted or no subscription is active.
     */
    private void readCellInfo() {

        // Get telephony and subscription services
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager localSubscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        // Check for READ_PHONE_STATE permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return;

        // Get active subscription information; null when no SIM is active
        List<SubscriptionInfo> infoList = localSubscriptionManager.getActiveSubscriptionInfoList();
        if (infoList == null)
            return;

        // Loop through each SIM subscription
        for (int i = 0; i < infoList.size(); i++) {
            int subscriptionId = infoList.get(i).getSubscriptionId();
            // This local slot index shadows the field set by loadSimInfo; subscriptions in other
            // slots are skipped.
            int simSlotIndex = infoList.get(i).getSimSlotIndex();
            if (simSlotIndex == 0) {

                // Create TelephonyManager for specific subscription ID if API >= 24; older
                // versions have only the default one
                if (telephonyManager == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        telephonyManager = phoneMgr.createForSubscriptionId(subscriptionId);
                    } else {
                        telephonyManager = phoneMgr;
                    }
                }

                telephonyManager.getSimState();

                // Collect the registered cells
                List<CellInfo> cellInfoList = new ArrayList<>();
                List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
                // A device without cell info answers null.
                if (allCellInfo != null) {
                    for (final CellInfo info : allCellInfo) {
                        // Only cells the device is registered on are kept, so neighbouring cells
                        // do not fill the cards.
                        if (info.isRegistered()) {
                            cellInfoList.add(info);
                        }
                    }
                }
                // With no registered cell the cards are hidden and the loop moves on to the next
                // subscription.
                if (cellInfoList.isEmpty()) {
                    hideCellularViews();
                    continue;
                }
                // The cell is picked by the subscription's position in the list: a slot-0
                // subscription at position 1 with one registered cell gives 1 < 1 false, so the
                // cards are hidden.
                if (i < cellInfoList.size()) {
                    CellInfo cellInfo = cellInfoList.get(i);
                    // Technologies treat the cards differently: WCDMA leaves their visibility as
                    // it was, CDMA hides them, GSM shows the 2G card and LTE the 4G card.
                    if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        CellIdentityWcdma identity = cellInfoWcdma.getCellIdentity();

                        // The channel getters need API 24; below it the channel number reads 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            arfcn = cellInfoWcdma.getCellIdentity().getUarfcn();
                        } else {
                            arfcn = 0;
                        }

                        // The string MCC/MNC getters need API 28; below it the fields keep earlier
                        // values, which start null and then display as X:X.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mccString = identity.getMccString();
                            mncString = identity.getMncString();
                        }
                        showMccMnc(mccString, mncString);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        clData2g.setVisibility(View.GONE);
                        clData4g.setVisibility(View.GONE);
                        dividerMain.setVisibility(View.GONE);
                    } else if (cellInfo instanceof CellInfoGsm) {
                        clData2g.setVisibility(View.VISIBLE);
                        clData4g.setVisibility(View.GONE);
                        // Get Cell information for GSM/2G network
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        CellIdentityGsm identity = cellInfoGsm.getCellIdentity();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mccString = identity.getMccString();
                            mncString = identity.getMncString();
                        }
                        showMccMnc(mccString, mncString);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            arfcn = cellInfoGsm.getCellIdentity().getArfcn();
                        } else {
                            arfcn = 0;
                        }
                        String cid = String.valueOf(identity.getCid());
                        String lac = String.valueOf(identity.getLac());
                        tvCID.setText(cid);
                        tvLAC.setText(lac);

                    } else if (cellInfo instanceof CellInfoLte) {
                        clData2g.setVisibility(View.GONE);
                        clData4g.setVisibility(View.VISIBLE);
                        // Get Cell information for LTE/4G network
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;

                        CellSignalStrengthLte lte = cellInfoLte.getCellSignalStrength();
                        CellIdentityLte identity = cellInfoLte.getCellIdentity();

                        // Set MCC/MNC, bandwidth, RSSI and cell id on API 28+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                            mccString = identity.getMccString();
                            mncString = identity.getMncString();
                            bandwidth = String.valueOf(identity.getBandwidth());
                            rssi = String.valueOf(lte.getRssi());
                            cellId = String.valueOf(identity.getCi());

                        }

                        showMccMnc(mccString, mncString);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            arfcn = cellInfoLte.getCellIdentity().getEarfcn();
                        } else {
                            arfcn = 0;
                        }


                        // Get RSRQ, SNR, and CQI for O+ devices
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            rsrq = String.valueOf(lte.getRsrq());
                            rssnr = String.valueOf(lte.getRssnr());
                            cqi = String.valueOf(lte.getCqi());
                        } else {
                            // Below API 26 the LTE card made visible above is hidden again, along
                            // with the 2G card and divider.
                            hideCellularViews();
                        }

                        // Values not read on this API level are written as they stand, empty
                        // unless an earlier read filled them.
                        tvCI.setText(cellId);
                        tvRSSI.setText(rssi);
                        tvRSRQ.setText(rsrq);
                        tvSNR.setText(rssnr);
                        tvCQI.setText(cqi);

                        // getBandwidth reports kHz, so a real value fits in five digits (20 MHz
                        // gives 20000); the ten-digit unavailable value or anything longer shows a
                        // blank.
                        if (bandwidth.length() <= 5) {
                            tvBandwidth.setText(getResources().getString(R.string.khz, bandwidth));
                        } else {
                            tvBandwidth.setText(getResources().getString(R.string.khz, " "));
                        }
                    }
                } else {
                    hideCellularViews();
                }
            }
        }
    }

    /**
     * Reads the slot, title and network type before updateDataVisibility runs, so the visibility
     * step sees the intent's NetType.
     */
    private void loadSimInfo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // SDK >= 22: Use SubscriptionManager to get active SIM info
            subscriptionManager = SubscriptionManager.from(this);
            activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
            // With no active SIM the list is null or empty, and the slot stays 0
            if (activeSubscriptions != null && !activeSubscriptions.isEmpty()) {
                // Only the first active subscription is examined; its slot decides the title even
                // when a second SIM is present.
                SubscriptionInfo subscriptionInfo = activeSubscriptions.get(0);
                simSlotIndex = subscriptionInfo.getSimSlotIndex();
            }
        } else {
            // SDK < 22: hide the cards
            hideAllCards();
        }

        // Get data from intent
        if (getIntent() != null) {
            // A missing NetType extra makes networkType null, and updateDataVisibility then hides
            // the cards.
            networkType = getIntent().getStringExtra("NetType");
            String networkName = getIntent().getStringExtra("header");

            // Slot 0 uses the SIM 1 string and any other slot the SIM 2 string, both formatted
            // with the header extra.
            if (simSlotIndex == 0) {
                tvSim1Name.setText(getResources().getString(R.string.sim1, networkName));
            } else {
                tvSim1Name.setText(getResources().getString(R.string.sim2, networkName));
            }
            tvSim1SubText.setText(getString(R.string.network_type, networkType));
        }
        // Update card visibility for both SDKs
        updateDataVisibility();
    }

    @SuppressLint("MissingPermission")
    private void updateSignalView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = SubscriptionManager.from(getApplicationContext());
        }
        // A missing extra reads as 0, which lands in the at-or-above band further down for both
        // technologies.
        int signalStrength = getIntent().getIntExtra("Sim1Strength", 0);

        tvCircleProgress.setText(String.valueOf(signalStrength));
        // The gauge maximum is the strength with its sign flipped: an extra of -80 gives a maximum
        // of 80, while the progress set below is a fixed negative value.
        circleProgressSim1.setProgressMax(-signalStrength);

        if (networkType.equalsIgnoreCase("LTE")) {
            ivSim1End.setImageResource(R.drawable.ic_4g);
            circleProgressSim1.setProgress(-43.0F);

            // LTE bands in dBm: -108 to -43 and anything from -42 up share one colour, -124 to
            // -109 take another, -140 to -125 a third; -115, for example, lands in the second.
            // Below -140 no colour is set.
            if (signalStrength >= -108 && signalStrength <= -43) {
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
            } else if (signalStrength >= -124 && signalStrength <= -109) {
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
            } else if (signalStrength >= -140 && signalStrength <= -125)
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
            else if (signalStrength >= -42)
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
        } else {
            ivSim1End.setImageResource(R.drawable.ic_2g);
            circleProgressSim1.setProgress(-50.0F);

            // The 2G bands follow the same pattern with other limits: -90 to -50 and from -49 up,
            // -100 to -91, -110 to -101; below -110 the colour is left unchanged.
            if (signalStrength >= -90 && signalStrength <= -50) {
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
            } else if (signalStrength >= -100 && signalStrength <= -91) {
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
            } else if (signalStrength >= -110 && signalStrength <= -101)
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
            else if (signalStrength >= -49)
                circleProgressSim1.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
        }
        circleProgressSim1.setBackgroundProgressBarColor(ContextCompat.getColor(this, R.color.gray_progress));
        circleProgressSim1.setProgressBarWidth(3.0F);
        circleProgressSim1.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);

        // readCellInfo runs before the MCC/MNC step below, so with an active SIM the subscription
        // values replace whatever it read from the cell.
        readCellInfo();

        // Without an active SIM there is no subscription to read them from.
        boolean hasSim = activeSubscriptions != null && !activeSubscriptions.isEmpty();
        // API 28 offers string getters; API 22 to 27 offers integer ones, which are concatenated
        // into strings, so an MCC of 310 becomes "310".
        if (hasSim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mccString = activeSubscriptions.get(0).getMccString();
            mncString = activeSubscriptions.get(0).getMncString();

        } else if (hasSim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mccString = "" + activeSubscriptions.get(0).getMcc();
            mncString = "" + activeSubscriptions.get(0).getMnc();

        }
        // If neither branch ran, the values left by readCellInfo, or null, are formatted, and
        // String.format writes a null as the text null.
        tvMCCMNC.setText(String.format("%s%s%s", mccString, getResources().getString(R.string.collun), mncString));
        tvFrequencyNo.setText(String.valueOf(arfcn));

    }

    /**
     * Checks only the GPS provider, so network-based location being on does not count.
     */
    public static boolean isGpsEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showMccMnc(String mcc, String mnc) {
        // The X placeholder appears only when both codes are null; a single null is formatted as
        // the text null.
        if (mcc == null && mnc == null)
            tvMCCMNCSim1.setText(String.format("%s%s%s", "X", getResources().getString(R.string.collun), "X"));
        else
            tvMCCMNCSim1.setText(String.format("%s%s%s", mcc, getResources().getString(R.string.collun), mnc));
    }

    /**
     * Unlike hideCellularViews this also hides the done area.
     */
    private void hideAllCards() {
        clData4g.setVisibility(View.GONE);
        clData2g.setVisibility(View.GONE);
        clDone.setVisibility(View.GONE);
        dividerMain.setVisibility(View.GONE);
    }

    private void init() {
        setUpToolbar();
    }

    /**
     * The cards are hidden before loadSimInfo, which then decides which of them to show again.
     */
    private void setUpToolbar() {
        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.sim1_details));
        ivEnd.setImageResource(R.drawable.ic_back);

        // Initially hide cards; updateDataVisibility() shows them later
        clData4g.setVisibility(View.GONE);
        clDone.setVisibility(View.GONE);
        AdManager.displayBanner(this, rlAds);

        loadSimInfo();
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_sim1_details;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 4 is the one used when opening location settings; the cards and gauge are redrawn
        // whatever the result code and without checking GPS again.
        if (requestCode == 4) {

            if (networkType != null) {
                if (networkType.equalsIgnoreCase("LTE")) {
                    clData4g.setVisibility(View.VISIBLE);
                    clData2g.setVisibility(View.GONE);

                } else {
                    clData4g.setVisibility(View.GONE);
                    clData2g.setVisibility(View.VISIBLE);
                }

                clDone.setVisibility(View.VISIBLE);
                dividerMain.setVisibility(View.VISIBLE);

                // Update signal view only if API >= 22
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    updateSignalView();
                }

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init uses the annotated view fields straight away.
        init();
    }

    /**
     * clDone closes the screen directly, while ivEnd goes through the back-press handling.
     */
    @OnClick({R.id.clDone, R.id.ivEnd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.clDone:
                finish();
                break;
            case R.id.ivEnd:
                onBackPressed();
                break;
        }
    }

    /**
     * The activity serves as its own completion callback, and since onComplete is empty, the
     * completion has no effect here.
     */
    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {
    }
}
