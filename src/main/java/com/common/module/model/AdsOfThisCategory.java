/*
 * Gson fills the three strings from the JSON keys named in the annotations. With only getters,
 * nothing else here sets them, and a key missing from the JSON leaves its field null.
 */
package com.common.module.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one promoted app of a category.
 */
public class AdsOfThisCategory {
    @SerializedName("appName")
    @Expose
    private String appName;
    @SerializedName("appLogo")
    @Expose
    private String appLogo;
    @SerializedName("playStoreUrl")
    @Expose
    private String playStoreUrl;

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
}
