/*
 * Shows an exit confirmation screen. Unless ads were removed, it fills up to four slots with
 * distinct, randomly chosen cross-promotion entries from the first category of the stored ad data.
 * onCreate sets up the window, binds the views and wires the click handlers once. Each onResume
 * then either reloads the file and reshuffles the slots through loadAds and showAds, or recentres
 * the root layout when ads are off. adsOfCategory and the four adIndex fields are the state shared
 * between showAds, which picks them, and the slot click handlers, which open the matching entry.
 * Yes ends the app's task affinity, while No and back close only this screen.
 */
package com.cyvelia.signalstrength.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.ads.DataFileUtils;

import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.model.AdDataResponse;
import com.common.module.model.AdsOfThisCategory;
import com.common.module.storage.AppPref;
import com.common.module.utils.CommonUtils;
import com.common.module.utils.FileUtils;
import com.cyvelia.signalstrength.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExitActivity extends AppCompatActivity {

    /**
     * Starts empty, so showAds and the click guards can handle a missing or empty data file
     * without a null check.
     */
    List<AdsOfThisCategory> adsOfCategory = new ArrayList<>();

    RelativeLayout rlExitActivityRoot;
    RelativeLayout adLayout;
    FrameLayout nativeAdContainer;
    RelativeLayout rlPolicy;
    RelativeLayout rlContent;
    AppCompatButton btnYes;
    AppCompatButton btnNo;

    LinearLayout llAds1;
    LinearLayout llAds2;
    LinearLayout llAds3;
    LinearLayout llAds4;

    LinearLayout llHorizontal1;
    LinearLayout llHorizontal2;

    ImageView ivAds1;
    TextView tvAds1;
    ImageView ivAds2;
    TextView tvAds2;
    ImageView ivAds3;
    TextView tvAds3;
    ImageView ivAds4;
    TextView tvAds4;

    /**
     * Each field holds the position in adsOfCategory shown by the matching slot. It defaults to 0
     * until showAds assigns it.
     */
    int adIndex1, adIndex2, adIndex3, adIndex4;

    Animation zoomAnimation1, zoomAnimation2, zoomAnimation3, zoomAnimation4;

    AdDataResponse adDataResponse;

    private void loadAds() {
        String fileData = DataFileUtils.readDataFile(this);
        if (!TextUtils.isEmpty(fileData)){
            adDataResponse = new Gson().fromJson(fileData, AdDataResponse.class);
            // Only the first category is used. If the file is empty the previous list is kept,
            // which on the first resume is the empty list, and showAds then hides the ad area.
            adsOfCategory = adDataResponse.getData().get(0).getAdsOfThisCategory();
        }
        showAds();
    }

    private void bindViews() {
        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);
        rlContent = findViewById(R.id.rlContent);
        rlExitActivityRoot = findViewById(R.id.rlExitActivityRoot);
        rlPolicy = findViewById(R.id.rlPolicy);

        ivAds1 = findViewById(R.id.ivAds1);
        tvAds1 = findViewById(R.id.tvAds1);
        llAds1 = findViewById(R.id.llAds1);
        ivAds2 = findViewById(R.id.ivAds2);
        tvAds2 = findViewById(R.id.tvAds2);
        llAds2 = findViewById(R.id.llAds2);
        ivAds3 = findViewById(R.id.ivAds3);
        tvAds3 = findViewById(R.id.tvAds3);
        llAds3 = findViewById(R.id.llAds3);
        ivAds4 = findViewById(R.id.ivAds4);
        tvAds4 = findViewById(R.id.tvAds4);
        llAds4 = findViewById(R.id.llAds4);
        nativeAdContainer = findViewById(R.id.flNativeAd);

        llHorizontal1 = findViewById(R.id.llHorizontal1);
        llHorizontal2 = findViewById(R.id.llHorizontal2);
        adLayout = findViewById(R.id.rlAdLayout);

        btnNo.setOnClickListener(view -> finish());
        // Yes closes every activity in this affinity, ending the app. No only dismisses this
        // screen.
        btnYes.setOnClickListener(view -> finishAffinity());

        llAds1.setOnClickListener(view -> {
            // The guard only checks that some ads exist. The index itself was set by showAds for
            // the slots it filled.
            if (adsOfCategory.size() > 0)
            openPlayStore(adsOfCategory.get(adIndex1));
        });
        llAds2.setOnClickListener(view -> {
            if (adsOfCategory.size() > 0)
            openPlayStore(adsOfCategory.get(adIndex2));
        });
        llAds3.setOnClickListener(view -> {
            if (adsOfCategory.size() > 0)
            openPlayStore(adsOfCategory.get(adIndex3));
        });
        llAds4.setOnClickListener(view -> {
            if (adsOfCategory.size() > 0)
            openPlayStore(adsOfCategory.get(adIndex4));
        });
        rlPolicy.setOnClickListener(view -> openPrivacyPolicy());
    }

    private void openPlayStore(AdsOfThisCategory adsOfThisCategory) {
        // The store URL is opened only from the listener handed to the dialog. An empty URL is
        // skipped, and any failure to launch is ignored.
        CommonUtils.showNavigateToPlaystoreDialog(this, adsOfThisCategory, v-> {
            try {
                if (!TextUtils.isEmpty(adsOfThisCategory.getPlayStoreUrl())) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(adsOfThisCategory.getPlayStoreUrl()));
                    startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        });
    }


    private void openPrivacyPolicy() {
        // adDataResponse is only set when the data file had content; with ads removed or no data
        // there is no page to open.
        if (adDataResponse == null) return;
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("url",adDataResponse.getPrivacyUrl());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before the content view is set, so this call
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        bindViews();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each slot gets its own Animation instance, so the four images each run their own copy of
        // the zoom.
        zoomAnimation1 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
        zoomAnimation2 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
        zoomAnimation3 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
        zoomAnimation4 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);

    }

    @Override
    protected void onResume() {
        AppPref preferences = AppPref.getInstance(this);
        // Checked on every resume, so a change to this preference takes effect the next time the
        // screen comes to the front.
        boolean isAdsRemoved = preferences.getValue("REMOVE_ADS_KEY", false);
        if (!isAdsRemoved) {
            // Reloading on each resume draws a fresh random set of ads every time the screen
            // returns.
            loadAds();
        } else {
            // With ads off, the root wraps its content and sits centred instead of filling the
            // window.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlExitActivityRoot.setLayoutParams(params);
        }
        super.onResume();
    }

    public void showAds() {
              adLayout.setVisibility(View.VISIBLE);
        // Pick distinct random ads for each slot
        if (adsOfCategory.size() >= 2) {
            adIndex1 = randomAdIndex();
            FileUtils.loadImageFromPath(ivAds1, adsOfCategory.get(adIndex1).getAppLogo(), adsOfCategory.get(adIndex1).getAppName(), tvAds1, this);
            adIndex2 = randomAdIndex();
            while (adIndex1 == adIndex2) adIndex2 = randomAdIndex();
            FileUtils.loadImageFromPath(ivAds2, adsOfCategory.get(adIndex2).getAppLogo(), adsOfCategory.get(adIndex2).getAppName(), tvAds2, this);
        }
        // With exactly 3 ads only slots 1 and 2 are filled, and the second row is hidden below.
        if (adsOfCategory.size() > 3) {
            adIndex3 = randomAdIndex();
            while (adIndex1 == adIndex3 || adIndex2 == adIndex3) adIndex3 = randomAdIndex();
            FileUtils.loadImageFromPath(ivAds3, adsOfCategory.get(adIndex3).getAppLogo(), adsOfCategory.get(adIndex3).getAppName(), tvAds3, this);
            adIndex4 = randomAdIndex();
            while (adIndex1 == adIndex4 || adIndex2 == adIndex4 || adIndex3 == adIndex4)
                adIndex4 = randomAdIndex();
            FileUtils.loadImageFromPath(ivAds4, adsOfCategory.get(adIndex4).getAppLogo(), adsOfCategory.get(adIndex4).getAppName(), tvAds4, this);
        }
        if (adsOfCategory.size() > 3) {
            llHorizontal1.setVisibility(View.VISIBLE);
            llHorizontal2.setVisibility(View.VISIBLE);
        } else if (adsOfCategory.size() >= 2) {
            llHorizontal1.setVisibility(View.VISIBLE);
            llHorizontal2.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.GONE);
            llHorizontal1.setVisibility(View.VISIBLE);
            llHorizontal2.setVisibility(View.GONE);
        }

        // Animations start on all four images even when their row is hidden.
        ivAds1.startAnimation(zoomAnimation1);
        ivAds4.startAnimation(zoomAnimation4);
        ivAds2.startAnimation(zoomAnimation2);
        ivAds3.startAnimation(zoomAnimation3);

    }

    /**
     * Returns a value in 0 to size − 1, for example 0 to 3 for four ads. The list must not be
     * empty, because Random.nextInt(0) throws. showAds only calls this with at least 2 ads.
     */
    public int randomAdIndex() {
        int min = 0;
        int max = adsOfCategory.size() - 1;
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
