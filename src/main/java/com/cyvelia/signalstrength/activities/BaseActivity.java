/*
 * Base class for the app's screens, tying together ad setup, Play Billing, ad consent and
 * navigation. onStart registers a connectivity receiver and records the activity in a shared
 * stack, and a debounced task derives the app's background flag from that stack. When a
 * connectivity broadcast arrives and ads are not removed, it signs into Firebase once to load ad
 * unit settings, and it connects Play Billing to look for the "ad_free" purchase, which leads on
 * to the consent flow. Each path ends by writing AppPref flags and calling the subclass's
 * completion callback.
 */
package com.cyvelia.signalstrength.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.ads.AppConstants;
import app.ads.AppOpenAdManager;
import app.ads.AppUtils;
import app.ads.DataFileUtils;
import app.callback.CompletionCallback;
import app.callback.ConsentCallback;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.common.module.model.AdDataResponse;
import com.common.module.model.AdsOfThisCategory;
import com.common.module.model.Consent;
import com.common.module.model.ConsentResponse;
import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.application.BaseApplication;
import com.cyvelia.signalstrength.datalayers.model.AdCodeModel;
import com.cyvelia.signalstrength.datalayers.retrofit.ApiInterface;
import com.cyvelia.signalstrength.datalayers.retrofit.RetrofitProvider;
import com.cyvelia.signalstrength.datalayers.serverad.OnAdLoaded;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Subclasses supply a layout id and a completion callback. The activity itself is the billing
 * client's purchases listener, so purchase results from any flow started here come back to
 * onPurchasesUpdated.
 */
public abstract class BaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    static {
        // Runs once, when the class is first initialized, so the native methods below are bound
        // before any instance exists; if the library cannot be found, class initialization fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the native library; getServerUrl joins this value with the next two.
     */
    public native String getMainHost();
    /**
     * Set by ButterKnife in onCreate and released in onDestroy; stays null when getLayoutResId
     * returns null.
     */
    Unbinder unbinder;
    public native String getUrlSelection();
    public native String getUrlArgument();
    public native String[] getDownloadSpeedTestUrl();
    public native String[] getUploadSpeedTestUrl();

    /**
     * A null value makes onCreate skip both setContentView and view binding.
     */
    protected abstract Integer getLayoutResId();
    /**
     * Static, so it is shared by every BaseActivity. A class name is added on each start and one
     * matching entry is removed on each stop, so the list is empty only when no screen sits
     * between onStart and onStop.
     */
    public static ArrayList<String> activityStack = new ArrayList<>();
    public static Handler uiHandler = new Handler();
    /**
     * Debounced check: each stack change cancels the pending run and posts it again, so it runs
     * only after one second with no start or stop. At that point an empty stack marks the app as
     * in the background and a non-empty one clears that flag.
     */
    public Runnable backgroundFlagTask = () -> {
        if (activityStack.size() == 0) {
            BaseApplication.isInBackground = true;
        } else {
            if (BaseApplication.isInBackground)
                BaseApplication.isInBackground = false;
        }
    };
    /**
     * Static one-shot flag: the next onResume of any BaseActivity clears it and may show an
     * app-open ad, and onDestroy also clears it.
     */
    public static boolean shouldRefreshAds = false;
    /**
     * True only while a fetchConsentThen request is in flight.
     */
    boolean consentLoading;
    /**
     * May return null; every caller checks this before invoking onComplete.
     */
    protected abstract CompletionCallback getCompletionCallback();
    public static int backgroundCount = AppCompatDelegate.MODE_NIGHT_NO;
    /**
     * Created lazily by the connectivity receiver and by fetchSkuDetails; restorePurchases always
     * builds a new one and replaces it.
     */
    private BillingClient billingClient;
    /**
     * Five-second fallback for the ad settings read. It is cancelled and nulled as soon as the
     * database answers or fails.
     */
    private CountDownTimer adTimeoutTimer;
    String[] requiredPermissions = new String[]{};
    /**
     * Set by fetchConsent and cleared when that request fails or the consent dialog is dismissed;
     * while it is true, handleConsentStatus will not start a second fetch.
     */
    boolean consentInProgress = false;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Kept alongside the listener so that onDestroy can detach the same listener from the same
     * reference.
     */
    private Query adCodeQuery;
    private ValueEventListener adCodeListener;
    private FirebaseAuth firebaseAuth;

    /**
     * Runs on every connectivity or Wi-Fi state broadcast while the activity is started, so these
     * checks can repeat many times in one session.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Setting the static flag before signing in means only the first broadcast that passes
            // this test loads ad settings; later broadcasts skip it for as long as the flag stays
            // true.
            if (!AppPref.getInstance(BaseActivity.this).getValue("REMOVE_ADS_KEY", false) && !AppConstants.debugFlag) {
                AppConstants.debugFlag = true;
                signInAnonymously();
            }

            // The billing check runs only until consent has been recorded. Once
            // ADS_CONSENT_SET_KEY is true, later broadcasts no longer query purchases from here.
            if (!AppPref.getInstance(BaseActivity.this).getValue("REMOVE_ADS_KEY", false)
                    && !AppPref.getInstance(BaseActivity.this).getValue("ADS_CONSENT_SET_KEY", false)) {


                if (billingClient == null) {
                    billingClient = BillingClient.newBuilder(BaseActivity.this).setListener(BaseActivity.this).enablePendingPurchases().build();
                }
                // If the client is already connected, nothing is started here, so a repeat
                // broadcast does not query purchases a second time.
                if (!billingClient.isReady()) {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Only a successful setup continues to the purchase check. Any
                                // other response code ends this path without calling the
                                // completion callback.
                                checkExistingPurchases();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {

                        }
                    });
                }
            }
        }
    };

    /**
     * Called after an "ad_free" purchase is acknowledged. On OK it marks ads as removed and the
     * purchase as no longer pending, and it clears the EEA and consent flags. resetPushToken runs
     * after REMOVE_ADS_KEY is set, which its own check depends on. On any other code, no flag
     * changes.
     */
    AcknowledgePurchaseResponseListener purchaseAckListener = billingResult -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppPref.getInstance(BaseActivity.this).setValue("EEA_USER", false);
            AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", false);
            AppPref.getInstance(BaseActivity.this).setValue("REMOVE_ADS_KEY", true);
            AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            resetPushToken();
            if (getCompletionCallback() != null) {
                getCompletionCallback().onComplete();
            }
        }
    };

    /**
     * Only "ad_free" purchases are acted on. A purchased one is acknowledged first if needed, and
     * its flags are written in purchaseAckListener once that succeeds; an already acknowledged one
     * has its flags written here directly. An unspecified state records consent as set with ads
     * not removed, and a pending state only sets IS_PURCHASE_PENDING. An empty list changes
     * nothing and calls no callback.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if ("ad_free".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Play Billing refunds purchases that are not acknowledged within three days,
                    // so an unacknowledged purchase is acknowledged here rather than simply
                    // trusted.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseAckListener);
                } else {
                    AppPref.getInstance(this).setValue("EEA_USER", false);
                    AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", false);
                    AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                    resetPushToken();
                    if (getCompletionCallback() != null) {
                        getCompletionCallback().onComplete();
                    }
                }
            } else if ("ad_free".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // Marking consent as set here also stops the connectivity receiver from running
                // the billing check again.
                AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
                AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", false);
                AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            } else if ("ad_free".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", true);
            }
        }
    }

    /**
     * Expects a connected client, as fetchSkuDetails provides; the user's choice arrives later in
     * onPurchasesUpdated.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {

        BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(BaseActivity.this, billingParams);
    }

    /**
     * Paired with unregisterReceiver in onStop, so the receiver is registered only while the
     * activity is started.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Fallback ad settings: it builds the model from the configured network name and fixed unit id
     * strings, then saves it as JSON under the same AD_CODE_DATA key the database path uses, so
     * later reads find a single format. The callback fires right after.
     */
    private void loadDefaultAdCode() {
        BaseApplication.getInstance().adCodeModel = new AdCodeModel(
                AppConstants.adNetworkName,
                "YOUR_AD_MANAGER_UNIT_ID_1",
                "YOUR_ADMOB_UNIT_ID_1",
                "YOUR_ADMOB_UNIT_ID_2",
                "YOUR_ADMOB_UNIT_ID_3",
                "YOUR_ADMOB_UNIT_ID_4",
                "YOUR_AD_MANAGER_UNIT_ID_2",
                "YOUR_AD_MANAGER_UNIT_ID_3",
                "YOUR_AD_MANAGER_UNIT_ID_4",
                "YOUR_AD_MANAGER_UNIT_ID_2"
        );
        String jsonData = new Gson().toJson(BaseApplication.getInstance().adCodeModel);
        AppPref.getInstance(this).setValue("AD_CODE_DATA", jsonData);
        if (getCompletionCallback() != null) {
            getCompletionCallback().onComplete();
        }
    }

    /**
     * Removes one entry for this class and restarts the one-second background check.
     */
    private void removeFromActivityStack() {
        activityStack.remove(this.getClass().getName());
        uiHandler.removeCallbacks(backgroundFlagTask);
        uiHandler.postDelayed(backgroundFlagTask, 1000);
    }

    /**
     * Adds this class and restarts the one-second background check, which cancels a pending
     * background mark from a stop just before.
     */
    private void addToActivityStack() {
        activityStack.add(this.getClass().getName());
        uiHandler.removeCallbacks(backgroundFlagTask);
        uiHandler.postDelayed(backgroundFlagTask, 1000);
    }

    /**
     * Nulling the field makes repeated calls harmless, for example when both the data and the
     * cancel callbacks fire.
     */
    private void cancelAdTimeout() {
        if (adTimeoutTimer != null) {
            adTimeoutTimer.cancel();
            adTimeoutTimer = null;
        }
    }

    /**
     * Reads the client's cached in-app purchases synchronously. A purchased "ad_free" entry marks
     * ads as removed, calls the callback and returns before any consent step, without checking
     * acknowledgement. If no entry matches, consent is requested. When the list is null, the
     * callback is invoked here and consent is still requested afterward. A client that is missing
     * or not ready only calls the callback.
     */
    private void checkExistingPurchases() {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getPurchasesList() != null) {
                for (Purchase purchase : result.getPurchasesList()) {
                    if (purchase.getSku().equals("ad_free") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", false);
                        AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                        resetPushToken();
                        if (getCompletionCallback() != null) {
                            getCompletionCallback().onComplete();
                        }
                        return;
                    }
                }
            } else {
                if (getCompletionCallback() != null) {
                    getCompletionCallback().onComplete();
                }
            }
            requestConsentInfo();
        } else {
            if (getCompletionCallback() != null) {
                getCompletionCallback().onComplete();
            }
        }
    }

    /**
     * Records personalized consent in the consent SDK and in AppPref, and sends the "button1"
     * choice to the consent server without waiting for a reply.
     */
    private void onPersonalizedConsent(CompletionCallback completionCallback) {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        AppPref.getInstance(this).setValue("SHOW_NON_PERSONALIZE_ADS_KEY", false);
        postConsentSelection("button1");
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
    }

    private void openPurchaseScreen() {
        fetchSkuDetails();
    }

    /**
     * Opens the account's privacy policy URL with an ACTION_VIEW intent, which normally goes to a
     * browser.
     */
    private void openPrivacyPolicy(Consent consent) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(consent.getData().getAccount().getUrlPp())));
    }

    /**
     * Same as the personalized path, but it sends "button2" and sets the non-personalized ads
     * flag.
     */
    private void onNonPersonalizedConsent(CompletionCallback completionCallback) {
        postConsentSelection("button2");
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
        AppPref.getInstance(this).setValue("SHOW_NON_PERSONALIZE_ADS_KEY", true);
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
    }

    /**
     * Deletes the Firebase Messaging token only when ads are marked as removed, so each caller
     * must set REMOVE_ADS_KEY before calling this.
     */
    private void resetPushToken() {
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            FirebaseMessaging.getInstance().deleteToken();
        }
    }


    /**
     * Reuses an existing Firebase user if there is one, otherwise signs in anonymously. A failed
     * sign-in or any exception thrown while starting it falls back to the default ad settings.
     */
    private void signInAnonymously() {
        try {
            firebaseAuth = FirebaseAuth.getInstance();

            if (firebaseAuth.getCurrentUser() == null) {
                // User is not signed in, perform anonymous sign-in
                firebaseAuth.signInAnonymously().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        loadAdCodeFromDatabase();
                    } else {
                        loadDefaultAdCode();
                    }
                });
            } else {
                loadAdCodeFromDatabase();
            }
        } catch (Exception e) {
            loadDefaultAdCode();
        }
    }

    /**
     * Reached only for EEA or unknown locations, so it always sets EEA_USER. A known status is
     * stored and completes. UNKNOWN opens the server consent dialog unless one is already in
     * progress; if one is, nothing happens here and no callback is called.
     */
    private void handleConsentStatus(ConsentStatus consentStatus) {
        AppPref.getInstance(this).setValue("EEA_USER", true);
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
            AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
            if (getCompletionCallback() != null) {
                getCompletionCallback().onComplete();
            }
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
            AppPref.getInstance(this).setValue("SHOW_NON_PERSONALIZE_ADS_KEY", true);
            if (getCompletionCallback() != null) {
                getCompletionCallback().onComplete();
            }
        } else if (consentStatus == ConsentStatus.UNKNOWN && !consentInProgress) {
            fetchConsent(getCompletionCallback());
        }
    }


    /**
     * Outside the EEA, consent is treated as already given; the non-personalized ads flag is left
     * as it was.
     */
    private void setNonEeaConsent() {
        AppPref.getInstance(BaseActivity.this).setValue("EEA_USER", false);
        AppPref.getInstance(BaseActivity.this).setValue("ADS_CONSENT_SET_KEY", true);
        if (getCompletionCallback() != null) {
            getCompletionCallback().onComplete();
        }
    }

    private void loadAdCodeFromDatabase() {
        // The database path is the third dot-separated part of the package name:
        // "com.cyvelia.signalstrength" splits into three parts, and part [2] is "signalstrength".
        adCodeQuery = database.getReference(getPackageName().split("\\.")[2]);
        // Five-second timeout with ticks every 500 ms that do nothing. On finish, it falls back to
        // defaults only if the current model's ad type is empty, so settings loaded earlier are
        // kept.
        adTimeoutTimer = new CountDownTimer(5000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (BaseApplication.getInstance().adCodeModel.getAdtype().isEmpty()) {
                    loadDefaultAdCode();
                }
            }
        }.start();
        // A value listener fires once with the current data and again on every later change, so
        // each server update rewrites the saved JSON and the model and calls the callback again
        // until onDestroy detaches it.
        adCodeListener = adCodeQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                try {
                    cancelAdTimeout();
                    // The snapshot's value tree is turned into JSON by Gson, saved as-is, then
                    // parsed into AdCodeModel. A failure falls back to defaults and returns,
                    // because loadDefaultAdCode already calls the callback.
                    AppPref.getInstance(BaseActivity.this).setValue("AD_CODE_DATA", new Gson().toJson(snapshot.getValue()));
                    BaseApplication.getInstance().adCodeModel = new Gson().fromJson(new Gson().toJson(snapshot.getValue()), AdCodeModel.class);
                } catch (Exception e) {
                    loadDefaultAdCode();
                    return;
                }
                if (getCompletionCallback() != null) {
                    getCompletionCallback().onComplete();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read, for example one refused by database rules, falls back to the
                // default settings.
                cancelAdTimeout();
                loadDefaultAdCode();
            }
        });
    }

    /**
     * Joins the three native parts in a fixed order: host, then selection, then argument.
     */
    public String getServerUrl() {
        return getMainHost() + getUrlSelection() + getUrlArgument();
    }

    /**
     * Creates the client if needed. If it is not connected, it connects and calls itself again
     * once setup returns OK. Once connected, it queries the in-app "ad_free" product and starts
     * the purchase flow for the matching entry. A failed setup or query ends silently.
     */
    public void fetchSkuDetails() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(BaseActivity.this).setListener(BaseActivity.this).enablePendingPurchases().build();
        }
        if (billingClient != null && billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add("ad_free");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    skuDetails.getPrice();
                                    if ("ad_free".equals(sku)) {
                                        launchPurchaseFlow(skuDetails);
                                    }
                                }
                            }
                        }
                    });
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        fetchSkuDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            });
        }
    }

    /**
     * Plain start: no shared element, no transition override, no interstitial, and the current
     * screen stays open.
     */
    public void startActivityDefault(Intent intent) {
        startActivityWithOptions(intent, null, "", false, false, false, 0, 0);
    }

    /**
     * With a view on Lollipop or later, it runs a shared-element scene transition, and only the
     * finish option applies on that path. Otherwise it starts normally and then applies the
     * optional transition override, interstitial and finish, in that order. Any exception, such as
     * no matching activity, is printed and swallowed.
     */
    public void startActivityWithOptions(Intent intent, View view, String sharedElementName, boolean override,
                                         boolean finish, boolean interstitial, int enter, int exit) {
        try {
            if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(BaseActivity.this, view, sharedElementName);
                startActivity(intent, options.toBundle());
                if (finish) {
                    finish();
                }
            } else {
                startActivity(intent);
                if (override) {
                    // Must come right after startActivity to apply to this transition; enter and
                    // exit are animation resource ids.
                    overridePendingTransition(enter, exit);
                }
                if (interstitial) {
                    AdManager.displayInterstitial(this);
                }
                if (finish) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when offline, so the callback is not called at all in that case. Otherwise
     * adLoad(true) is reported only when the response is not an error and its first category has
     * ads; every other outcome, including exceptions, reports false.
     */
    public void loadServerAds(OnAdLoaded onAdLoaded) {
        if (AppUtils.isConnectingToInternet(this)) {
            RetrofitProvider.createAdService(ApiInterface.class)
                    .getServerAdsUsingAppKey("YOUR_APP_KEY")
                    .enqueue(new Callback<AdDataResponse>() {
                        @Override
                        public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                            if (response.body() != null) {
                                try {
                                    AdDataResponse adDataResponse = response.body();
                                    if (!adDataResponse.getIsError() && adDataResponse.getData() != null) {
                                        // Only the first data entry is read. An empty data list
                                        // throws here and is caught below, which reports false.
                                        List<AdsOfThisCategory> adsOfThisCategorys = adDataResponse.getData().get(0).getAdsOfThisCategory();
                                        // Any non-null change status sets isStatusChanged to true;
                                        // a null one resets it to false.
                                        if (adDataResponse.getChangeStatus() != null) {
                                            AppPref.getInstance(BaseActivity.this).setValue("isStatusChanged", true);
                                        } else {
                                            AppPref.getInstance(BaseActivity.this).setValue("isStatusChanged", false);
                                        }
                                        if (adsOfThisCategorys.size() > 0) {
                                            // The old file is deleted before the full response is
                                            // written, so the file always holds only the latest
                                            // response.
                                            DataFileUtils.deleteDataFile(BaseActivity.this);
                                            Gson gson = new GsonBuilder().create();
                                            String data = gson.toJson(adDataResponse);
                                            DataFileUtils.writeDataFile(BaseActivity.this, data);
                                            if (onAdLoaded != null) {
                                                onAdLoaded.adLoad(true);
                                            }
                                        } else {
                                            if (onAdLoaded != null) {
                                                onAdLoaded.adLoad(false);
                                            }
                                        }
                                    } else {
                                        if (onAdLoaded != null) {
                                            onAdLoaded.adLoad(false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (onAdLoaded != null) {
                                        onAdLoaded.adLoad(false);
                                    }
                                }
                            } else {
                                if (onAdLoaded != null) {
                                    onAdLoaded.adLoad(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AdDataResponse> call, Throwable t) {
                            if (onAdLoaded != null) {
                                onAdLoaded.adLoad(false);
                            }
                        }
                    });
        }
    }

    /**
     * Marks consent as in progress and asks the consent server for this app's texts. A null body
     * is routed into onFailure through an HttpException, so failures share one path that clears
     * the flag and calls the callback. The response is cached in AppConstants.consent even when it
     * is null.
     */
    public void fetchConsent(CompletionCallback callback) {
        consentInProgress = true;
        HashMap<String, Object> map = new HashMap<>();
        map.put("appName", getString(R.string.app_name));
        map.put("accountName", "DGInfo");
        RetrofitProvider.createConsentService(ApiInterface.class).getConsent(map).enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                AppConstants.consent = response.body();
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Passing false makes the dialog non-cancelable, so the user has to pick one of
                // its buttons.
                showConsentDialog(false, callback, response.body());
            }

            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                consentInProgress = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Sends the same request as fetchConsent but shows no dialog. A non-null body is cached and
     * triggers onPrivacyPolicy. A failure or null body only clears consentLoading, and the
     * callback is never called in that case; the callback must not be null.
     */
    public void fetchConsentThen(ConsentCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appName", getString(R.string.app_name));
        map.put("accountName", "DGInfo");
        Call<Consent> call = RetrofitProvider.createConsentService(ApiInterface.class).getConsent(map);
        consentLoading = true;
        call.enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                AppConstants.consent = response.body();
                if (response.body() != null) {
                    callback.onPrivacyPolicy();
                }
                consentLoading = false;
            }

            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                consentLoading = false;
            }
        });
    }

    /**
     * Reports the chosen consent button together with the package name. Both the response and any
     * failure are ignored.
     */
    public void postConsentSelection(String data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("button", data);
        map.put("packageName", getPackageName());
        map.put("accountName", "DGInfo");
        RetrofitProvider.createConsentService(ApiInterface.class).postSelection(map)
                .enqueue(new Callback<ConsentResponse>() {
                    @Override
                    public void onResponse(Call<ConsentResponse> call, Response<ConsentResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<ConsentResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Only on Android 6.0 and later. A change_mode of 0, the default, adds the light status bar
     * flag so the status bar icons are drawn dark. Any other value clears that flag on this
     * activity's own decor view. Both branches use the primary color for the status bar.
     */
    public void applyStatusBarMode(View decoreView, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppPref.getInstance(this).getValue("change_mode", 0) == 0) {
                decoreView.setSystemUiVisibility(decoreView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Fills the dialog from the server's account texts. An empty button2 or button3 hides its
     * card. A non-empty learnMore must contain "#", as in "Privacy#Learn more", because part [0]
     * becomes the title and part [1] the link text.
     */
    public void showConsentDialog(boolean flag, CompletionCallback completionCallback, Consent consent) {
        Dialog consentDialog = new Dialog(this, R.style.TransparentBackground);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(R.layout.dialog_user_consent);
        consentDialog.setCancelable(flag);
        TextView tvTitle = consentDialog.findViewById(R.id.tvTitle);
        TextView tvCare = consentDialog.findViewById(R.id.tvCare);
        TextView tvNonPersonalize = consentDialog.findViewById(R.id.tvNonPersonalize);
        TextView tvAskToContinue = consentDialog.findViewById(R.id.tvAskToContinue);
        TextView tvDesc = consentDialog.findViewById(R.id.tvDesc);
        TextView tvLearnMore = consentDialog.findViewById(R.id.tvLearnMore);
        TextView tvPrivacyTitle = consentDialog.findViewById(R.id.tvPrivacyTitle);
        TextView tvContinue = consentDialog.findViewById(R.id.tvContinue);
        TextView tvInApp = consentDialog.findViewById(R.id.tvInApp);
        CardView cvNonPersonalize = consentDialog.findViewById(R.id.cvNonPersonalize);
        CardView cvInApp = consentDialog.findViewById(R.id.cvInApp);
        //Underline the learn-more text
        tvLearnMore.setPaintFlags(tvLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (TextUtils.isEmpty(consent.getData().getAccount().getButton3())) {
            cvInApp.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(consent.getData().getAccount().getButton2())) {
            cvNonPersonalize.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(consent.getData().getAccount().getButton3())) {
            tvInApp.setText(consent.getData().getAccount().getButton3());
        }
        tvTitle.setText(consent.getData().getAccount().getTitle());
        tvCare.setText(consent.getData().getAccount().getCareData());
        tvAskToContinue.setText(consent.getData().getAccount().getAskContinueData());
        tvDesc.setText(consent.getData().getAccount().getDescription());
        if (!TextUtils.isEmpty(consent.getData().getAccount().getButton2())) {
            tvNonPersonalize.setText(consent.getData().getAccount().getButton2());
        }
        if (!TextUtils.isEmpty(consent.getData().getAccount().getLearnMore())) {
            tvPrivacyTitle.setText(consent.getData().getAccount().getLearnMore().split("#")[0]);
            tvLearnMore.setText(consent.getData().getAccount().getLearnMore().split("#")[1]);
        }
        tvContinue.setText(consent.getData().getAccount().getButton1());
        // Cancelling the dialog triggers its dismiss listener, which clears consentInProgress, and
        // then personalized consent is recorded.
        tvContinue.setOnClickListener(v -> {
            consentDialog.cancel();
            onPersonalizedConsent(completionCallback);
        });
        tvNonPersonalize.setOnClickListener(v -> {
            onNonPersonalizedConsent(completionCallback);
            consentDialog.cancel();
        });
        // Leaves the consent dialog for the purchase flow without calling the completion callback;
        // the result comes back through onPurchasesUpdated.
        tvInApp.setOnClickListener(v -> {
            consentDialog.cancel();
            openPurchaseScreen();
        });
        tvLearnMore.setOnClickListener(v -> {
            openPrivacyPolicy(consent);
        });
        // Showing a dialog on a finishing activity can fail, so it is skipped then. The dismiss
        // listener is attached after show, which still works because dismissal happens later.
        if (!isFinishing()) {
            consentDialog.show();
        }
        consentDialog.setOnDismissListener(dialog -> {
            consentInProgress = false;
        });
    }

    /**
     * The consent SDK is consulted only when IS_FROM_PLAY_STORE is true; otherwise the user is
     * treated as outside the EEA. For an EEA or unknown location, a non-null status goes to
     * handleConsentStatus. Any other location counts as non-EEA. Exceptions in the handler are
     * swallowed, and a failed update just calls the callback.
     */
    public void requestConsentInfo() {
        if (AppPref.getInstance(BaseActivity.this).getValue("IS_FROM_PLAY_STORE", false)) {
            ConsentInformation.getInstance(BaseActivity.this).requestConsentInfoUpdate(new String[]{"YOUR_PUBLISHER_ID"}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    try {
                        if (ConsentInformation.getInstance(BaseActivity.this).isRequestLocationInEeaOrUnknown()) {
                            if (consentStatus != null) {
                                handleConsentStatus(consentStatus);
                            }
                        } else {
                            setNonEeaConsent();
                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    if (getCompletionCallback() != null) {
                        getCompletionCallback().onComplete();
                    }
                }
            });
        } else {
            setNonEeaConsent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar style is applied before the layout is inflated. A subclass with no layout
        // still gets the status bar style.
        applyStatusBarMode(getWindow().getDecorView(), this);
        if (getLayoutResId() == null) return;
        setContentView(getLayoutResId().intValue());
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Detaches the database listener so it stops writing settings and calling back after this
        // activity is gone.
        if (adCodeListener != null) {
            adCodeQuery.removeEventListener(adCodeListener);
        }
        super.onDestroy();
        // Clearing the static flag here cancels any pending app-open ad for the next screen that
        // resumes.
        shouldRefreshAds = false;
    }

    /**
     * OK with a list is handled directly. ITEM_ALREADY_OWNED re-reads the cached purchases and
     * handles those. Every other result, including a user cancel or OK with a null list, just
     * calls the completion callback.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getPurchasesList() != null) {
                handlePurchases(result.getPurchasesList());
            }
        } else {
            if (getCompletionCallback() != null) {
                getCompletionCallback().onComplete();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared before use, so only one resume shows the ad. The ad is tried
        // only when the loaded ad type matches the configured network name, ignoring case, and the
        // Play Store and consent flags are passed along.
        if (shouldRefreshAds) {
            shouldRefreshAds = false;
            if (BaseApplication.getInstance().adCodeModel.getAdtype().equalsIgnoreCase(AppConstants.adNetworkName)) {
                AppOpenAdManager.getInstance(BaseApplication.getInstance()).showAdIfReady(AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false), true, AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false), AppPref.getInstance(this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered on every stop, keeping the receiver and the
        // stack entry paired with the visible lifetime.
        registerConnectivityReceiver();
        addToActivityStack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        removeFromActivityStack();
    }

    /**
     * Always builds a fresh client, replacing the current one, and processes cached in-app
     * purchases once setup returns OK. A failed setup changes nothing.
     */
    public void restorePurchases() {
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (result.getPurchasesList() != null) {
                        handlePurchases(result.getPurchasesList());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This method is called when the connection to the Google Play
                // billing service is lost or disconnected
            }
        });
    }

}
