// Stand-in for Google Mobile Ads: an Ad Manager ad request with its network extras.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(Map<Class<?>, Bundle> networkExtras) {
        super(networkExtras);
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new HashMap<>(networkExtras));
        }
    }
}
