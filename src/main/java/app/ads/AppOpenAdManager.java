package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvelia.signalstrength.application.BaseApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads the Ad Manager app-open ad (adCodeModel.appopen) and shows it on the activity in front.
 * An ad is shown once; the next call loads a new one.
 */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {

    private static AppOpenAdManager instance;

    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    private AppOpenAdManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static AppOpenAdManager getInstance(Application application) {
        if (instance == null) {
            instance = new AppOpenAdManager(application);
        }
        return instance;
    }

    /**
     * Only for Play Store installs with consent set. A ready ad is shown now; otherwise one is
     * loaded and, when showWhenLoaded, shown as soon as it arrives.
     */
    public void showAdIfReady(boolean isFromPlayStore, boolean showWhenLoaded, boolean isConsentSet, boolean isNonPersonalized) {
        if (!isFromPlayStore || !isConsentSet || isShowingAd) {
            return;
        }
        if (appOpenAd != null) {
            showAd();
        } else {
            loadAd(showWhenLoaded, isNonPersonalized);
        }
    }

    private void loadAd(boolean showWhenLoaded, boolean isNonPersonalized) {
        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        AdManagerAdRequest adRequest = isNonPersonalized
                ? new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build()
                : new AdManagerAdRequest.Builder().build();
        AppOpenAd.load(application, BaseApplication.getInstance().adCodeModel.getAppopen(), adRequest,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        isLoadingAd = false;
                        appOpenAd = ad;
                        if (showWhenLoaded) {
                            showAd();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Nothing is kept, so the next call tries again.
                        isLoadingAd = false;
                    }
                });
    }

    // With no activity in front the ad stays loaded for the next call.
    private void showAd() {
        if (currentActivity == null) {
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                appOpenAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
            }
        });
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    // getInstance is first called from an activity's onResume, after its onActivityResumed, so
    // that activity is first seen here.
    @Override
    public void onActivityPostResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
