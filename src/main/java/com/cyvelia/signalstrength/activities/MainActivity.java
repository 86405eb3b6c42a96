/*
 * Runs the app's home screen, where tiles open the speed test, signal strength, network info and
 * settings screens, and icons open the ad-free purchase and rate dialogs. On create it sets up the
 * toolbar, enqueues a one-time notification job, checks the store version, loads server ads and
 * shows any pending-purchase notice. The signal and network-info tiles share one gate.
 * selectedMode records the target, checkLocationPermissionThenOpen asks for phone and location
 * permissions with code 6, and openSelectedScreenIfGpsOn asks for GPS with code 2. The results
 * arrive in onRequestPermissionsResult and onActivityResult, which re-enter that chain. Banner and
 * purchase-icon visibility are set in both onResume and onComplete from the same preference keys.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.callback.CompletionCallback;
import app.update.UpdateChecker;
import app.update.ResultCallback;
import app.ads.AdManager;
import app.ads.AppUtils;
import app.ads.DialogHelper;
import app.ads.PermissionUtils;
import app.util.log.Logger;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.datalayers.serverad.OnAdLoaded;
import com.cyvelia.signalstrength.notification.workmanager.NotificationWorkStart;
import com.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements CompletionCallback, OnAdLoaded {
    /**
     * Target of the permission and GPS chain: 0 opens SignalActivity and 1 opens
     * NetworkInfoActivity. Any other value opens nothing. It is set before the chain starts and
     * read when the chain ends, which may be after returning from system settings.
     */
    public int selectedMode = 0;
    @BindView(R.id.ivInApp)
    AppCompatImageView ivInApp;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.llSpeedCheck)
    LinearLayout speedCheck;
    @BindView(R.id.llSignalStrength)
    LinearLayout signalStrength;
    @BindView(R.id.llNetworkInfo)
    LinearLayout networkInfo;
    @BindView(R.id.llSetTheme)
    LinearLayout setTheme;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.img)
    AppCompatImageView img;
    @BindView(R.id.ivBigHand)
    AppCompatImageView ivBigHand;
    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;
    /**
     * Holds the intent most recently built for a launch from this screen.
     */
    private Intent pendingIntent = new Intent();
    /**
     * Shared by the speed, network-info, signal and settings tiles, so an accepted click on any of
     * them blocks all four for 1500 ms.
     */
    private long lastClickTime = 0;
    /**
     * Full set requested with code 6. The two arrays below are its subsets, used after a partial
     * denial to re-ask only for what is still missing.
     */
    private String[] phoneAndLocationPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private String[] phoneStatePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    private String[] locationOnlyPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * True when the launching intent carries the extra "comeFromDemo". adLoad then skips its
     * redirect to DemoActivity, so the two screens do not bounce back and forth.
     */
    private boolean fromDemo = false;

    /**
     * method for check Playstore version with current app version
     */
    private void checkAppVersion() {
        UpdateChecker checker = new UpdateChecker(this);
        // If the package lookup fails, info stays null and is still handed to startCheck.
        PackageInfo info = null;
        try {
            info = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        checker.startCheck(info, new ResultCallback() {
            @Override
            public void deliver(PackageInfo info, String playStoreVersion, String playStoreDate, boolean isPublish) {
                Logger.logDebug("playStoreVersion", playStoreVersion);
                Logger.logDebug("playStoreDate", playStoreDate);
                Logger.logDebug("isPublish", isPublish + "");
                // Only a published store version brings up the update dialog. The version and date
                // are otherwise only logged. Accepting the dialog opens the store and finishes
                // this screen.
                if (isPublish) {
                    DialogHelper.showAppUpdateDialog(MainActivity.this, playStoreVersion, view -> {
                        AppUtils.openPlayStore(MainActivity.this);
                        finish();
                    });
                }
            }
        });
    }

    private void scheduleAdLoad() {
        // Load ads for this activity
        loadAdsForActivity();
    }

    /**
     * Only the GPS provider is checked. When it is off, the dialog's action opens location
     * settings with code 2, and onActivityResult picks up from there.
     */
    private void openSelectedScreenIfGpsOn() {
        if (isGpsEnabled(MainActivity.this)) {
            if (selectedMode == 0) {
                pendingIntent = new Intent(this, SignalActivity.class);
                startActivityDefault(pendingIntent);
            } else if (selectedMode == 1) {
                pendingIntent = new Intent(this, NetworkInfoActivity.class);
                startActivityDefault(pendingIntent);
            }
        } else {
            DialogHelper.showLocationConfirmationDialog(this, view -> {
                AppUtils.requestLocationSettings(MainActivity.this, 2);
            });
        }
    }

    private static boolean isGpsEnabled(final Activity activity) {
        // Assumes the location system service is available, since the manager is used without a
        // null check.
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_main;
    }

    /*init method*/
    private void init() {
        // Read first so adLoad can rely on it whenever the ad callback arrives.
        fromDemo = getIntent().hasExtra("comeFromDemo");
        /*setup overview toolbar*/
        setUpToolbar();
        // Each run of init enqueues another one-time request, because WorkManager.enqueue adds new
        // work and does not replace earlier work.
        scheduleNotificationWork();
        checkAppVersion();
        scheduleAdLoad();
        checkPendingPurchase();
        showAppCenterIcon();

    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityDefault(intent);
    }

    private void checkLocationPermissionThenOpen() {
        // Below Android M, permissions are granted at install time, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasAllPermissions(MainActivity.this, phoneAndLocationPermissions)) {
                openSelectedScreenIfGpsOn();
            } else {
                // Code 6 is the one handled both in onRequestPermissionsResult and in
                // onActivityResult's return from app settings.
                PermissionUtils.requestPermissions(MainActivity.this, phoneAndLocationPermissions, 6);
            }
        } else {
            /*move to next screen*/
            openSelectedScreenIfGpsOn();
        }
    }

    private void showRateDialog() {
        Utils.showRateAppDialog(this, view -> {
            /*open play store*/
            AppUtils.openPlayStore(MainActivity.this);
        });
    }

    private void onInAppPurchaseClicked() {
        // The purchase dialog is offered only with a connection. Confirming it calls
        // fetchSkuDetails to look up the product.
        if (AppUtils.isConnectingToInternet(MainActivity.this)) {
            Utils.showDialogBuyAdFree(MainActivity.this, view -> {
                /*fetch sku*/
                fetchSkuDetails();
            });
        } else {
            /*display no internet dialog*/
            DialogHelper.showNoInternetOkDialog(this);
        }
    }

    private void loadAdsForActivity() {
        // Load server ads for this activity specifically
        loadServerAds(this);
    }

    private void showAppCenterIcon() {
        ivAppCenter.setVisibility(View.VISIBLE);
    }

    private void checkPendingPurchase() {
        // Also called from onComplete, so the notice is re-evaluated after ads finish loading.
        boolean isPurchasePending = AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false);
        if (isPurchasePending) {
            DialogHelper.showBuyAdFreePendingDialog(MainActivity.this);
        }
    }





    /**
     * Dismisses any open permission dialog first, so only one is shown. On confirm, if the system
     * will not show a rationale (for example after "don't ask again"), app settings open with the
     * same request code. onActivityResult case 6 then re-checks. Otherwise the system prompt is
     * shown again. The negative button does nothing, which leaves the user on this screen.
     */
    private void requestPermissionsWithRationale(int requestCode, String title, String message, String[] permissions) {
        PermissionUtils.dismissPermissionDialog();
        PermissionUtils.showPermissionDialog(this, title, message, view -> {
            boolean shouldShowRationale = PermissionUtils.shouldShowRationale(MainActivity.this, permissions);
            if (!shouldShowRationale) { // ask for permission manually from settings
                AppUtils.openAppSettings(MainActivity.this, requestCode);
            } else {
                PermissionUtils.requestPermissions(MainActivity.this, permissions, requestCode);
            }
        }, view -> {
            // no need to do anything
        });
    }


    /**
     * this method is for schedule the notification work after the computed delay.
     */
    private void scheduleNotificationWork() {
        // delay in minutes before the notification work runs
        long timeRemaining = AppUtils.getMinutesUntilNineToNine();
        // A delay of 0 minutes lets the work run as soon as WorkManager schedules it.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorkStart.class)
                .setInitialDelay(timeRemaining, TimeUnit.MINUTES)
                .build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager.enqueue(workRequest);
    }

    /*setup overview toolbar*/
    private void setUpToolbar() {
        tvToolbarTitle.setText(getString(R.string.network));
        // The purchase icon may still be hidden later by onResume or onComplete.
        ivInApp.setVisibility(View.VISIBLE);
        ivEnd.setVisibility(View.GONE);
    }

    // --------------------------------------------------------------------------------
    // region :: Ads callback
    // --------------------------------------------------------------------------------

    @Override
    protected CompletionCallback getCompletionCallback() {
        // Supplies this activity as the completion callback, so onComplete below runs when the
        // base class invokes it.
        return this;
    }

    // --------------------------------------------------------------------------------
    // endregion
    // --------------------------------------------------------------------------------


    @Override
    public void adLoad(boolean isAdLoaded) {
        // The isAdLoaded flag is ignored. When the screen was not opened from the demo and
        // "isStatusChanged" is set, the demo screen replaces this one.
        if (!fromDemo) {
            boolean isStatusChanged = AppPref.getInstance(this).getValue("isStatusChanged", false);
            if (isStatusChanged) {
                Intent intent = new Intent(this, DemoActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    // --------------------------------------------------------------------------------
    // region :: Activity overrides
    // --------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Return from location settings: the selected screen is launched without checking GPS
            // again.
            case 2:
                if (selectedMode == 0) {
                    pendingIntent = new Intent(this, SignalActivity.class);
                    startActivityDefault(pendingIntent);
                } else if (selectedMode == 1) {
                    pendingIntent = new Intent(this, NetworkInfoActivity.class);
                    startActivityDefault(pendingIntent);
                }
                break;
            // Return from app settings: re-running the permission check either opens the screen or
            // shows the request again.
            case 6:
                checkLocationPermissionThenOpen();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Show exit activity
        Intent intent = new Intent(this, ExitActivity.class);
        // super is not called, so this activity stays in the back stack under the exit screen.
        startActivityDefault(intent);

    }

    @Override
    public void onComplete() {

        // Skips view updates once the activity is finishing, for example after adLoad has
        // redirected to the demo screen.
        if (!isFinishing()) {
            // Handle banner ads
            boolean isAdConsentSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
            if (isAdConsentSet) {
                AdManager.displayRectangleBanner(this, rlAds, this);
            } else {
                rlAds.setVisibility(View.GONE);
            }

            // Handle remove ads UI
            boolean shouldRemoveAds = AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false);
            // Mirrors onResume. The non-removed branch does not re-show ivInApp, so a purchase
            // icon hidden elsewhere stays hidden.
            if (shouldRemoveAds) {
                ivInApp.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                ivBigHand.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.VISIBLE);
                ivBigHand.setVisibility(View.GONE);

            }
            checkPendingPurchase();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: all three are requested, phone state is granted and both location permissions
        // are denied. permittedList then has 1 entry against 3 results, so the location-only
        // rationale below runs. An empty result (an interrupted request) gives 0 == 0, but the
        // length guard stops it from continuing.
        if (requestCode == 6) {
            List<String> permittedList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permittedList.add(permissions[i]);
                }
            }
            if (permittedList.size() == grantResults.length) {
                if (grantResults.length > 0) {
                    // continue call
                    checkLocationPermissionThenOpen();
                }
            } else {

                // Picks the smallest missing set. Phone granted but location missing re-asks for
                // location, location granted but phone missing re-asks for phone, and both missing
                // re-asks for all three. If both subsets are granted by now, nothing is asked.
                boolean hasAllPermissions = PermissionUtils.hasAllPermissions(MainActivity.this, phoneStatePermissions);
                if (hasAllPermissions) {
                    // check for location permission
                    hasAllPermissions = PermissionUtils.hasAllPermissions(MainActivity.this, locationOnlyPermissions);
                    if (!hasAllPermissions) {
                        requestPermissionsWithRationale(requestCode, getString(R.string.location_permission), getString(R.string.wifi_strength_permission_msg), locationOnlyPermissions);
                    }
                } else {
                    hasAllPermissions = PermissionUtils.hasAllPermissions(MainActivity.this, locationOnlyPermissions);
                    if (hasAllPermissions) {
                        requestPermissionsWithRationale(requestCode, getString(R.string.read_phone_state_permission), getString(R.string.read_phone_state_alert_msg), phoneStatePermissions);
                    } else {
                        requestPermissionsWithRationale(requestCode, getString(R.string.read_phone_state_and_location_permission), getString(R.string.location_and_read_phone_state_permission_msg), phoneAndLocationPermissions);
                    }
                }
            }
        }

    }


    @Override
    protected void onResume() {
        // Without ad consent the banner container is hidden and no banner is requested.
        boolean isAdConsentSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
        if (isAdConsentSet) {
            AdManager.displayRectangleBanner(this, rlAds, this);
        } else {
            rlAds.setVisibility(View.GONE);
        }

        // Handle remove ads UI
        boolean shouldRemoveAds = AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false);
        if (shouldRemoveAds) {
            ivInApp.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            ivBigHand.setVisibility(View.VISIBLE);
        } else {
            ivBigHand.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }

        // Hide in-app purchase when the app was not installed from the Play Store
        boolean showInAppWindow = AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false);
        // Runs after the remove-ads block, so it overrides that block's result for ivInApp.
        if (!showInAppWindow) {
            ivInApp.setVisibility(View.GONE);
        }

        super.onResume();
    }

    // --------------------------------------------------------------------------------
    // endregion
    // --------------------------------------------------------------------------------

    @OnClick({R.id.ivEnd, R.id.llSpeedCheck, R.id.llNetworkInfo, R.id.ivInApp, R.id.llSignalStrength, R.id.llSetTheme, R.id.ivAppCenter})
    public void onViewClicked(View view) {
        // The four navigation tiles share the 1500 ms guard. Example: a click at 10000 ms is
        // accepted, another at 11000 ms is dropped (1000 < 1500), and one at 11600 ms is accepted.
        // A dropped click does not move lastClickTime. The purchase and rate icons are not
        // guarded, and ivEnd does nothing.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ivEnd:
                break;
            case R.id.llSpeedCheck:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The speed test opens directly, with no permission or GPS gate.
                intent = new Intent(this, SpeedTestActivity.class);
                pendingIntent = intent;
                startActivityDefault(intent);
                break;
            case R.id.llNetworkInfo:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Set before entering the chain, so callbacks arriving later know which screen to
                // open.
                selectedMode = 1;
                checkLocationPermissionThenOpen();
                break;
            case R.id.ivInApp:
                onInAppPurchaseClicked();
                break;
            case R.id.llSignalStrength:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedMode = 0;
                checkLocationPermissionThenOpen();
                break;
            case R.id.llSetTheme:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openSettings();
                break;
            case R.id.ivAppCenter:
                showRateDialog();
                break;
        }
    }
}
