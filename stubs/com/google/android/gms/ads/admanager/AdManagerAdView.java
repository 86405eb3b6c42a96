// Stand-in for Google Mobile Ads: the Ad Manager banner view, a plain view like AdView that shows the word "Ad".
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdManagerAdView extends AdView {

    public AdManagerAdView(Context context) {
        super(context);
    }
}
