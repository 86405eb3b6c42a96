package com.common.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one shared file for every screen. A key missing from the file reads as
 * the default the caller passes.
 */
public class AppPref {

    private static final String PREF_NAME = "app_pref";

    private static AppPref instance;

    private final SharedPreferences preferences;

    private AppPref(Context context) {
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** A null context returns the instance already made. */
    public static synchronized AppPref getInstance(Context context) {
        if (instance == null) {
            instance = new AppPref(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
