/*
 * Shows details for the SIM in slot index 1: its name and network type from the intent, a ring
 * showing the dBm reading passed in, and the identity and signal fields of a registered cell.
 * Setup runs from onCreate through setupToolbar to readIntentExtras and updateNetworkView. If the
 * GPS provider is off, that path hides the cards and asks for location settings with request code
 * 4; onActivityResult catches that code and shows the cards again. updateSignalView first reads
 * MCC/MNC from the active subscriptions, then calls loadCellInfo, which can overwrite mcc, mnc and
 * channelNumber from cell data before they are displayed. The reading fields below are shared by
 * these two methods.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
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

public class Sim2DetailsActivity extends BaseActivity implements CompletionCallback {

  /**
   * Start as null. updateSignalView fills them from the subscription list, and loadCellInfo may
   * replace them with cell identity values on API 28 and above.
   */
  private String mcc, mnc;
  /**
   * The per-subscription manager for slot 1, created on the first loadCellInfo call and reused
   * after that.
   */
  private TelephonyManager telephonyManager;
  /**
   * Holds the UARFCN, ARFCN or EARFCN of the cell, depending on the cell type. It is 0 below API
   * 24 or before any cell is read.
   */
  private int channelNumber;
  private SubscriptionManager subscriptionManager;
  /**
   * Comes from the "NetType" extra and can become null if that extra is absent. It stays "" when
   * there is no intent.
   */
  private String networkType = "";
  @BindView(R.id.tvToolbarTitle)
  AppCompatTextView tvToolbarTitle;
  @BindView(R.id.ivEnd)
  AppCompatImageView ivEnd;
  @BindView(R.id.tbMain)
  Toolbar tbMain;
  @BindView(R.id.clDone)
  ConstraintLayout clDone;
  @BindView(R.id.ivSim2End)
  AppCompatImageView ivSim2End;
  @BindView(R.id.tvCI)
  AppCompatTextView tvCI;
  @BindView(R.id.tvMCCMNC)
  AppCompatTextView tvMCCMNC;
  @BindView(R.id.tvRSSI)
  AppCompatTextView tvRSSI;
  @BindView(R.id.tvRSRQ)
  AppCompatTextView tvRSRQ;
  @BindView(R.id.tvSNR)
  AppCompatTextView tvSNR;
  @BindView(R.id.tvCQI)
  AppCompatTextView tvCQI;
  @BindView(R.id.tvFrequencyNo)
  AppCompatTextView tvFrequencyNo;
  @BindView(R.id.tvBandwidth)
  AppCompatTextView tvBandwidth;
  @BindView(R.id.tvCID)
  AppCompatTextView tvCID;
  @BindView(R.id.tvLAC)
  AppCompatTextView tvLAC;
  @BindView(R.id.tvMCCMNCSim2)
  AppCompatTextView tvMCCMNCSim2;
  @BindView(R.id.clData4g)
  ConstraintLayout clData4g;
  @BindView(R.id.clData2g)
  ConstraintLayout clData2g;
  @BindView(R.id.circleProgressSim2)
  CircularProgressBar circleProgressSim2;
  @BindView(R.id.tvCircleProgress)
  AppCompatTextView tvCircleProgress;
  @BindView(R.id.tvSim2Name)
  AppCompatTextView tvSim2Name;
  @BindView(R.id.tvsim2SubText)
  AppCompatTextView tvsim2SubText;
  @BindView(R.id.dividerMain)
  View dividerMain;
  @BindView(R.id.clCard)
  ConstraintLayout clCard;
  @BindView(R.id.rlAds)
  RelativeLayout rlAds;
  /**
   * The LTE readings start empty, so their text views show nothing when the API level is too low
   * to read them.
   */
  private String rssi = "";
  private String cellId = "";
  private String rsrq = "";
  private String snr = "";
  private String cqi = "";
  /**
   * Defaults to one space. Its length of 1 passes the length check in loadCellInfo, so the kHz
   * string is shown with a blank value.
   */
  private String bandwidth = " ";

  /**
   * Hides the data cards and the divider but not clDone, unlike hideAllCards.
   */
  private void hideCellViews() {
    clData2g.setVisibility(View.GONE);
    clData4g.setVisibility(View.GONE);
    dividerMain.setVisibility(View.GONE);
  }

  private void showPermissionDialog() {
    // Confirming the dialog asks for location settings with request code 4, which onActivityResult
    // matches.
    DialogHelper.showLocationConfirmationDialog(this, view -> AppUtils.requestLocationSettings(Sim2DetailsActivity.this, 4));
  }

  /**
   * With no intent, the labels stay as they were and networkType stays "", so updateNetworkView
   * takes the non-LTE branch.
   */
  private void readIntentExtras() {
    String networkName;
    if (getIntent() != null) {
      networkType = getIntent().getStringExtra("NetType");
      networkName = getIntent().getStringExtra("header");
      tvSim2Name.setText(getResources().getString(R.string.sim2, networkName));
      tvsim2SubText.setText(getString(R.string.network_type, networkType));
    }
    updateNetworkView();
  }

  /**
   * GPS is checked before the network type. For example, "lte" in any case shows the 4G card; any
   * other non-null type shows the 2G card.
   */
  private void updateNetworkView() {
    if (isGpsEnabled(this)) {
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
        updateSignalView();
      } else {
        hideAllCards();
      }
    } else {
      hideAllCards();
      showPermissionDialog();
    }
  }

  /**
   * The local managers shadow the fields. Without READ_PHONE_STATE, nothing is read and the views
   * keep their previous content.
   */
  private void loadCellInfo() {
    TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
    SubscriptionManager subscriptionManager = (SubscriptionManager) this.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
    // The platform answers null when no SIM is active.
    if (activeSubscriptionInfoList == null) {
      return;
    }
    for (int i = 0; i < activeSubscriptionInfoList.size(); i++) {
      SubscriptionInfo subscriptionInfo = activeSubscriptionInfoList.get(i);
      int subscriptionId = subscriptionInfo.getSubscriptionId();
      // Only a subscription in slot index 1 is handled; entries for other slots are skipped.
      if (activeSubscriptionInfoList.get(i).getSimSlotIndex() == 1) {
        // The per-subscription manager is created once and reused on later calls. Below API 24
        // there is only the default one.
        if (this.telephonyManager == null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
          else
            this.telephonyManager = telephonyManager;
        }
        this.telephonyManager.getSimState();
        List<CellInfo> allCellInfo = this.telephonyManager.getAllCellInfo();
        List<CellInfo> registeredCells = new ArrayList<>();
        // Only registered cells are kept, so neighbour cells are left out. A device without cell
        // info answers null.
        for (int j = 0; allCellInfo != null && j < allCellInfo.size(); j++) {
          if (allCellInfo.get(j).isRegistered())
            registeredCells.add(allCellInfo.get(j));
        }
        // The cell is chosen by the subscription's position i in the active list. For example, if
        // slot 1 is the second subscription (i = 1), the second registered cell is used. With
        // fewer registered cells than that, the cell views are hidden.
        if (!registeredCells.isEmpty() && i < registeredCells.size()) {
          CellInfo cellInfo = registeredCells.get(i);
          if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();

            // The UARFCN needs API 24. Below that, the channel shows 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              channelNumber = cellInfoWcdma.getCellIdentity().getUarfcn();
            } else
              channelNumber = 0;
            // Below API 28, mcc and mnc keep whatever updateSignalView read from the subscription.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              mcc = cellIdentityWcdma.getMccString();
              mnc = cellIdentityWcdma.getMncString();
            }
            setMccMncText(mcc, mnc);
          } else if (cellInfo instanceof CellInfoCdma) {
            // A CDMA cell fills no fields; the cards and divider are hidden.
            clData2g.setVisibility(View.GONE);
            clData4g.setVisibility(View.GONE);
            dividerMain.setVisibility(View.GONE);
          } else if (cellInfo instanceof CellInfoGsm) {
            clData2g.setVisibility(View.VISIBLE);
            clData4g.setVisibility(View.GONE);
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              mcc = cellIdentityGsm.getMccString();
              mnc = cellIdentityGsm.getMncString();
            }
            setMccMncText(mcc, mnc);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              channelNumber = cellInfoGsm.getCellIdentity().getArfcn();
            } else
              channelNumber = 0;
            // The CID and LAC are shown exactly as the platform returns them, with no check for an
            // unknown value.
            String cidStr = String.valueOf(cellIdentityGsm.getCid());
            String lacStr = String.valueOf(cellIdentityGsm.getLac());
            tvCID.setText(cidStr);
            tvLAC.setText(lacStr);
          } else if (cellInfo instanceof CellInfoLte) {
            clData2g.setVisibility(View.GONE);
            clData4g.setVisibility(View.VISIBLE);
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            // Below API 28, rssi, cellId and bandwidth keep their defaults, so those fields show
            // empty or blank.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              mcc = cellIdentityLte.getMccString();
              mnc = cellIdentityLte.getMncString();
              rssi = String.valueOf(cellSignalStrengthLte.getRssi());
              cellId = String.valueOf(cellIdentityLte.getCi());
              bandwidth = String.valueOf(cellIdentityLte.getBandwidth());
            }
            setMccMncText(mcc, mnc);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
              channelNumber = cellInfoLte.getCellIdentity().getEarfcn();
            else
              channelNumber = 0;

            // RSRQ, RSSNR and CQI need API 26. Below that, the cards are hidden, although the text
            // fields are still filled below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              rsrq = String.valueOf(cellSignalStrengthLte.getRsrq());
              snr = String.valueOf(cellSignalStrengthLte.getRssnr());
              cqi = String.valueOf(cellSignalStrengthLte.getCqi());
            } else
              hideCellViews();

            tvCI.setText(cellId);
            tvRSSI.setText(rssi);
            tvRSRQ.setText(rsrq);
            tvSNR.setText(snr);
            tvCQI.setText(cqi);
            // A bandwidth of up to five characters is shown, for example 20000 becomes "20000" in
            // the kHz string. A longer value, such as 2147483647 with ten characters, is replaced
            // by a blank.
            int len = bandwidth.length();

            if (len <= 5)
              tvBandwidth.setText(getResources().getString(R.string.khz, bandwidth));
            else
              tvBandwidth.setText(getResources().getString(R.string.khz, " "));
          }
        } else {
          hideCellViews();
        }
      }
    }
  }

  /**
   * subscriptionManager is only created on API 22 and above. Its later use is behind the same
   * check.
   */
  private void updateSignalView() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      subscriptionManager = SubscriptionManager.from(getApplicationContext());
    }
    // Defaults to 0 when the extra is missing.
    final int signalStrength = getIntent().getIntExtra("Sim2Strength", 0);
    tvCircleProgress.setText(String.valueOf(signalStrength));
    // The maximum is the negated reading, so -85 dBm gives a maximum of 85.
    circleProgressSim2.setProgressMax(-signalStrength);
    if (networkType.equalsIgnoreCase("GSM") || networkType.equalsIgnoreCase("EDGE")) {
      ivSim2End.setImageResource(R.drawable.ic_2g);
      circleProgressSim2.setProgress(-50.0f);
      // GSM/EDGE bands: -90 to -50 and -49 or above share one colour, -100 to -91 gets a second,
      // and -110 to -101 gets a third. Below -110, no colour is set. For example, -95 gets
      // color_circle_progress_sim1.
      if (signalStrength >= -90 && signalStrength <= -50) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
      } else if (signalStrength >= -100 && signalStrength <= -91) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
      } else if (signalStrength >= -110 && signalStrength <= -101) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
      } else if (signalStrength >= -49) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
      }
    } else {
      ivSim2End.setImageResource(R.drawable.ic_4g);
      circleProgressSim2.setProgress(-43.0f);
      // Other network types use LTE bands: -108 to -43 and -42 or above share one colour, -124 to
      // -109 gets a second, and -140 to -125 gets a third. Below -140, no colour is set.
      if (signalStrength >= -108 && signalStrength <= -43) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
      } else if (signalStrength >= -124 && signalStrength <= -109) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim1));
      } else if (signalStrength >= -140 && signalStrength <= -125) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_dbm));
      } else if (signalStrength >= -42) {
        circleProgressSim2.setProgressBarColor(ContextCompat.getColor(this, R.color.color_circle_progress_sim2));
      }
    }
    circleProgressSim2.setBackgroundProgressBarColor(ContextCompat.getColor(this, R.color.gray_progress));
    circleProgressSim2.setProgressBarWidth(3f);
    circleProgressSim2.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
          return;
        }
        List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        // If several entries report slot 1, the last one wins. Below API 28, the integer codes are
        // turned into text, so a code written with a leading zero, like 01, becomes "1".
        for (int i = 0; activeSubscriptionInfoList != null && i < activeSubscriptionInfoList.size(); i++) {
          if (activeSubscriptionInfoList.get(i).getSimSlotIndex() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              mcc = activeSubscriptionInfoList.get(i).getMccString();
              mnc = activeSubscriptionInfoList.get(i).getMncString();
            } else {
              mcc = "" + activeSubscriptionInfoList.get(i).getMcc();
              mnc = "" + activeSubscriptionInfoList.get(i).getMnc();
            }
          }
        }
      }
      // This runs after the subscription values are read, so cell identity values from
      // loadCellInfo take priority on API 28 and above.
      loadCellInfo();
      tvMCCMNC.setText(String.format("%s%s%s", mcc, getResources().getString(R.string.collun), mnc));
      tvFrequencyNo.setText(String.valueOf(channelNumber));
    } else {
      // Below API 22, no subscription or cell data is read and the data cards are hidden.
      hideCellViews();
    }

  }

  /**
   * Returns true only when the GPS provider is enabled; other location providers are not
   * considered.
   */
  public static boolean isGpsEnabled(Activity activity) {
    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
      return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  private void setMccMncText(String mcc, String mnc) {
    // "X" is shown for both parts only when both are null. Otherwise both values are formatted as
    // given.
    String notAvailable = "X";
    if (mcc == null && mnc == null) {
      tvMCCMNCSim2.setText(String.format("%s%s%s", notAvailable, getResources().getString(R.string.collun), notAvailable));
    } else {
      tvMCCMNCSim2.setText(String.format("%s%s%s", mcc, getResources().getString(R.string.collun), mnc));
    }
  }

  /**
   * Also hides clDone, so only the header and the ring stay visible.
   */
  private void hideAllCards() {
    clData4g.setVisibility(View.GONE);
    clData2g.setVisibility(View.GONE);
    clDone.setVisibility(View.GONE);
    dividerMain.setVisibility(View.GONE);
  }

  /**
   * Besides the toolbar, this starts the banner in rlAds and ends by reading the extras, so all
   * screen content is built from here.
   */
  private void setupToolbar() {
    ivEnd.setVisibility(View.VISIBLE);
    tvToolbarTitle.setText(getString(R.string.sim2_details));
    ivEnd.setImageResource(R.drawable.ic_back);
    clData4g.setVisibility(View.GONE);
    clDone.setVisibility(View.GONE);
    AdManager.displayBanner(this, rlAds);
    readIntentExtras();
  }

  private void init() {
    setupToolbar();
  }

  @Override
  protected Integer getLayoutResId() {
    return R.layout.activity_sim2_details;
  }

  /**
   * Code 4 is the location-settings request from showPermissionDialog. resultCode and the GPS
   * state are not checked again, so the cards are shown whatever the user chose.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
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
        updateSignalView();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  /**
   * clDone closes the screen directly, while ivEnd goes through onBackPressed.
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
   * The activity itself is the CompletionCallback handed out here.
   */
  @Override
  protected CompletionCallback getCompletionCallback() {
    return this;
  }

  @Override
  public void onComplete() {

  }
}
