/*
 * The nesting mirrors the JSON: a top-level "data" object holds an "account" object, which holds
 * all the strings. Gson fills every field by reflection, and there are only getters. A key missing
 * from the response leaves its field null. A caller walking getData().getAccount() must therefore
 * check for null at each level.
 */
package com.common.module.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the consent service response: the consent dialog's texts and the privacy policy
 * URL of one account. learnMore is "title#link text".
 */
public class Consent {
    /**
     * Null when the response has no "data" key.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Exists only to wrap the "account" object as the JSON nests it.
     */
    public static class Data {
        @SerializedName("account")
        @Expose
        private Account account;

        public Account getAccount() {
            return account;
        }
    }

    public static class Account {
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("careData")
        @Expose
        private String careData;
        @SerializedName("askContinueData")
        @Expose
        private String askContinueData;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("learnMore")
        @Expose
        private String learnMore;
        @SerializedName("button1")
        @Expose
        private String button1;
        @SerializedName("button2")
        @Expose
        private String button2;
        @SerializedName("button3")
        @Expose
        private String button3;
        @SerializedName("urlPp")
        @Expose
        private String urlPp;

        public String getTitle() {
            return title;
        }

        public String getCareData() {
            return careData;
        }

        public String getAskContinueData() {
            return askContinueData;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the raw string; splitting it at the '#' is left to the caller.
         */
        public String getLearnMore() {
            return learnMore;
        }

        public String getButton1() {
            return button1;
        }

        public String getButton2() {
            return button2;
        }

        public String getButton3() {
            return button3;
        }

        public String getUrlPp() {
            return urlPp;
        }
    }
}
