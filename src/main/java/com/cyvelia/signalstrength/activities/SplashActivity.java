/*
 * Shows the splash screen, loads one interstitial ad, asks for runtime permissions and then moves
 * on to the next screen. onCreate or onComplete calls init, which parses the stored ad settings,
 * starts loading an Ad Manager or AdMob interstitial and starts a countdown. Whichever comes first
 * (the ad loading, 3 s after the ad fails, or the countdown ending) leads to
 * requestPermissionsThenProceed. The permission results or the rationale dialog then reach
 * navigateToNext, which starts MainActivity or DemoActivity and shows any loaded ad. The navigated
 * and permissionRequested flags stop repeats, and exitAllowed decides whether leaving the screen
 * kills the process.
 */
package com.cyvelia.signalstrength.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import app.ads.AppConstants;
import app.ads.AppUtils;
import app.ads.PermissionUtils;
import app.callback.CompletionCallback;

import butterknife.BindView;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.application.BaseApplication;
import com.cyvelia.signalstrength.datalayers.model.AdCodeModel;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>SplashActivity</h1>
 * This activity USES as a splash Screen.
 */
public class SplashActivity extends BaseActivity implements CompletionCallback {

    /**
     * The wait for the ad. Once an ad result arrives, cancelAdTimeout stops it and sets it to
     * null, so its onFinish no longer runs.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set by the first navigateToNext call. The ad callbacks, the countdown and the permission
     * paths can each reach that method, but only the first one navigates.
     */
    private boolean navigated = false;
    /**
     * Stays false until navigation finishes or the settings screen is opened; while it is false,
     * onStop and onBackPressed end the whole process.
     */
    private boolean exitAllowed = false;
    private boolean permissionRequested = false; // guard to avoid multiple permission requests

    /**
     * Sends the task to the back, finishes the activity, then kills this process by its own pid,
     * with System.exit as the last step.
     */
    private void exitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // Request permissions once and ensure callbacks guard against repeated prompts.
    private void requestPermissionsThenProceed() {
        // Once a request has been made, later calls do nothing, so from then on only the
        // permission result callbacks can move the screen on.
        if (!permissionRequested) {
            if (requiredPermissions.length > 0) {
                if (!PermissionUtils.hasAllPermissions(SplashActivity.this, requiredPermissions)) {
                    permissionRequested = true;
                    PermissionUtils.dismissPermissionDialog();
                    // Request code 1210 is the code that onRequestPermissionsResult and
                    // onActivityResult check for.
                    PermissionUtils.requestPermissions(SplashActivity.this, requiredPermissions, 1210);
                } else {
                    navigateToNext();
                }
            } else {
                // No runtime permissions declared
                navigateToNext();
            }
        }
    }

    private InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        // Loads only for store installs with ad consent set; otherwise no ad is requested and only
        // the countdown moves the screen on.
        if (AppPref.getInstance(SplashActivity.this).getValue("IS_FROM_PLAY_STORE", false) &&
                AppPref.getInstance(SplashActivity.this).getValue("ADS_CONSENT_SET_KEY", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // The "npa" extra is added only when non-personalized ads are chosen; otherwise a
            // plain request is built.
            AdRequest adRequest = AppPref.getInstance(SplashActivity.this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)
                    ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build()
                    : new AdRequest.Builder().build();
            InterstitialAd.load(SplashActivity.this, BaseApplication.getInstance().adCodeModel.getInterstitial(),
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitialAd = ad;
                            // Stops the countdown so the ad result, not the timeout, decides when
                            // to proceed.
                            cancelAdTimeout();
                            requestPermissionsThenProceed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            interstitialAd = null;
                            cancelAdTimeout();
                            // After a failure the countdown is stopped and a fixed 3000 ms wait
                            // follows. For example, a failure 2 s into a 15 s wait proceeds at
                            // about 5 s instead of 15 s.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cancelAdTimeout();
                                    requestPermissionsThenProceed();
                                }
                            }, 3000);
                        }
                    });
        }
    }


    // Google AdX/Ad Manager
    AdManagerInterstitialAd adManagerInterstitialAd;

    /**
     * Same flow as loadInterstitialAd, but it loads through Ad Manager with the Adx unit id and
     * keeps the result in adManagerInterstitialAd.
     */
    private void loadAdManagerInterstitialAd() {
        if (AppPref.getInstance(SplashActivity.this).getValue("IS_FROM_PLAY_STORE", false) &&
                AppPref.getInstance(SplashActivity.this).getValue("ADS_CONSENT_SET_KEY", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdManagerAdRequest adManagerAdRequest = AppPref.getInstance(SplashActivity.this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)
                    ? new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build()
                    : new AdManagerAdRequest.Builder().build();
            AdManagerInterstitialAd.load(SplashActivity.this, BaseApplication.getInstance().adCodeModel.getAdxinterstitial(),
                    adManagerAdRequest, new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd ad) {
                            super.onAdLoaded(adManagerInterstitialAd);
                            adManagerInterstitialAd = ad;
                            cancelAdTimeout();
                            requestPermissionsThenProceed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adManagerInterstitialAd = null;
                            cancelAdTimeout();
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cancelAdTimeout();
                                    requestPermissionsThenProceed();
                                }
                            }, 3000);
                        }
                    });
        }
    }


    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    /**
     * Runs init only when consent is set and an ad type is configured, or when ads are removed; in
     * every other case this callback does nothing.
     */
    @Override
    public void onComplete() {
        // Start appropriate init when callback is received
        if (AppPref.getInstance(SplashActivity.this).getValue("ADS_CONSENT_SET_KEY", false) &&
                !BaseApplication.getInstance().adCodeModel.getAdtype().isEmpty()) {
            init();
        } else if (AppPref.getInstance(SplashActivity.this).getValue("REMOVE_ADS_KEY", false)) {
            init();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPref.getInstance(SplashActivity.this).getValue("REMOVE_ADS_KEY", false) ||
                AppPref.getInstance(SplashActivity.this).getValue("IS_PURCHASE_PENDING", false)) {
            restorePurchases();
        }
        // Stored before init runs, because computeSplashDelay, both ad loaders and navigateToNext
        // read this flag.
        AppPref.getInstance(SplashActivity.this).setValue("IS_FROM_PLAY_STORE", AppUtils.isInstalledFromAppStore(SplashActivity.this));
        // When offline, init runs at once. When online, it runs here only if consent is already
        // stored or ads are removed; otherwise it waits for onComplete.
        if (!AppUtils.isConnectingToInternet(SplashActivity.this)) {
            init();
        } else {
            if (AppPref.getInstance(SplashActivity.this).getValue("ADS_CONSENT_SET_KEY", false) ||
                    AppPref.getInstance(SplashActivity.this).getValue("REMOVE_ADS_KEY", false)) {
                init();
            }
        }
    }

    private int splashDelayMillis;

    private void computeSplashDelay() {
        // Example: with ads on, online and installed from the store, the delay is 15000 ms; ads
        // removed, offline or a non-store install each gives 3000 ms.
        splashDelayMillis = AppPref.getInstance(SplashActivity.this).getValue("REMOVE_ADS_KEY", false) ? 3000 : 15000;
        if (!AppUtils.isConnectingToInternet(SplashActivity.this)) {
            splashDelayMillis = 3000;
        }
        if (!AppPref.getInstance(SplashActivity.this).getValue("IS_FROM_PLAY_STORE", false)) {
            splashDelayMillis = 3000;
        }
    }

    private void init() {
        // Does nothing when tvAppVersion is not bound, so no ad load or countdown starts.
        if (tvAppVersion != null) {
            if (!AppPref.getInstance(SplashActivity.this).getValue("AD_CODE_DATA", "").isEmpty()) {
                // Stored ad settings JSON that fails to parse is ignored, and the existing
                // adCodeModel is kept.
                try {
                    BaseApplication.getInstance().adCodeModel = new Gson().fromJson(AppPref.getInstance(SplashActivity.this).getValue("AD_CODE_DATA", ""), AdCodeModel.class);
                } catch (Exception e) {
                }
            }
            showVersion();
            // A case-insensitive match on the ad type picks Ad Manager; any other value uses
            // AdMob.
            if (BaseApplication.getInstance().adCodeModel.getAdtype().equalsIgnoreCase(AppConstants.adNetworkName)) {
                loadAdManagerInterstitialAd();
            } else {
                loadInterstitialAd();
            }
            computeSplashDelay();
            // The tick interval has no effect because onTick is empty. Only onFinish matters, and
            // it requests permissions when no ad result came first.
            countDownTimer = new CountDownTimer(splashDelayMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    requestPermissionsThenProceed();
                }
            };
            countDownTimer.start();
        }
    }

    private void continueAfterPermissions() {
        navigateToNext();
    }

    // To navigate to home activity
    private void navigateToNext() {
        if (navigated) return;
        navigated = true;
        // Goes to MainActivity when online or when isStatusChanged is false; only offline with
        // that flag set goes to DemoActivity.
        if (AppUtils.isConnectingToInternet(SplashActivity.this) || !AppPref.getInstance(SplashActivity.this).getValue("isStatusChanged", false)) {
            startActivityDefault(new Intent(SplashActivity.this, MainActivity.class));
        } else {
            Intent intent = new Intent(SplashActivity.this, DemoActivity.class);
            startActivity(intent);
            finish();
        }

        // The ad is shown after the next activity starts, only for store installs, and from the
        // same network that init used to load it.
        if (AppPref.getInstance(SplashActivity.this).getValue("IS_FROM_PLAY_STORE", false)) {
            if (BaseApplication.getInstance().adCodeModel.getAdtype().equalsIgnoreCase(AppConstants.adNetworkName)) {
                if (adManagerInterstitialAd != null) {
                    adManagerInterstitialAd.show(SplashActivity.this);
                }
            } else {
                if (interstitialAd != null) {
                    interstitialAd.show(SplashActivity.this);
                }
            }
        }
        // Set before finish so that the onStop that follows does not kill the process.
        exitAllowed = true;
        finish();
    }

    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;

    private void showVersion() {
        tvAppVersion.setText(getString(R.string.version).concat("1.0.6"));
    }

    @Override
    public void onBackPressed() {
        // Before navigation, back kills the process instead of just closing the screen.
        if (!exitAllowed) {
            exitApp();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached on return from the app settings screen opened with the same code, so permissions
        // are checked again.
        if (requestCode == 1210) {
            if (PermissionUtils.hasAllPermissions(SplashActivity.this, requiredPermissions)) {
                continueAfterPermissions();
            } else {
                showPermissionRationale(requestCode, getString(R.string.contact_permission_msg),
                        getString(R.string.allow_read_phone_state_permission_text_2));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1210) {
            List<String> allowedPermissions = new ArrayList<>();
            // grantResults and permissions share indexes, so each granted entry adds its
            // permission name.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allowedPermissions.add(permissions[i]);
                }
            }
            // An empty result, as when a request is interrupted, goes on as a granted one does.
            if (allowedPermissions.size() == grantResults.length) {
                continueAfterPermissions();
            } else {
                showPermissionRationale(requestCode, getString(R.string.contact_permission_msg),
                        getString(R.string.allow_read_phone_state_permission_text_2));
            }
        }
    }

    /**
     * Positive button: when shouldShowRationale reports false, the app settings screen opens and
     * exit is allowed; otherwise the permissions are requested again. Negative button: proceeds
     * without the permissions.
     */
    private void showPermissionRationale(int requestCode, String title, String message) {
        PermissionUtils.dismissPermissionDialog();
        PermissionUtils.showPermissionDialog(SplashActivity.this,
                title,
                message,
                view -> {
                    if (!PermissionUtils.shouldShowRationale(SplashActivity.this, requiredPermissions)) {
                        AppUtils.openAppSettings(SplashActivity.this, requestCode);
                        // Leaving for settings stops the activity, so this keeps onStop from
                        // killing the process.
                        exitAllowed = true;
                    } else {
                        PermissionUtils.requestPermissions(SplashActivity.this, requiredPermissions, requestCode);
                    }
                },
                view -> {
                    continueAfterPermissions();
                });
    }

    private void cancelAdTimeout() {
        // Setting the timer to null after cancelling makes later calls do nothing; both the load
        // path and the failure path call this.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onStop() {
        // Leaving the splash screen before navigation or before the settings screen opens, for
        // example by pressing home, ends the process.
        if (!exitAllowed) {
            exitApp();
        }
        super.onStop();
    }
}
