package com.common.module.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the status change the ads service may announce. buttonText is "name##action" or
 * a single text.
 */
public class ChangeStatus {
    @SerializedName("appLogo")
    @Expose
    private String appLogo;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("buttonText")
    @Expose
    private String buttonText;
    @SerializedName("playStoreUrl")
    @Expose
    private String playStoreUrl;

    public String getAppLogo() {
        return appLogo;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
}
