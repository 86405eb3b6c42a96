// Stand-in for Google Mobile Ads: a banner view that shows the word "Ad" once its placeholder ad has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.width * density));
        setMinHeight(Math.round(adSize.height * density));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The answer comes later on the main looper, so a listener set right after this call still hears it.
    public void loadAd(AdRequest adRequest) {
        String unitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(unitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
                }
            } else {
                setText("Ad");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
