package com.common.module.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the ads service response. The same object is written back to the ads data file,
 * so only the keys held here are kept there.
 */
public class AdDataResponse {
    @SerializedName("isError")
    @Expose
    private boolean isError;
    @SerializedName("data")
    @Expose
    private List<Data> data = null;
    @SerializedName("changeStatus")
    @Expose
    private ChangeStatus changeStatus;
    @SerializedName("privacyUrl")
    @Expose
    private String privacyUrl;

    public boolean getIsError() {
        return isError;
    }

    public List<Data> getData() {
        return data;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * One category of promoted apps.
     */
    public static class Data {
        @SerializedName("adsOfThisCategory")
        @Expose
        private List<AdsOfThisCategory> adsOfThisCategory = null;

        public List<AdsOfThisCategory> getAdsOfThisCategory() {
            return adsOfThisCategory;
        }
    }
}
