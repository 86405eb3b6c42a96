/*
 * Thin static helpers that forward to app.ads. One passes a context on to AppUtils; the other
 * builds the title and message for a DialogHelper confirm dialog about a promoted app.
 */
package com.common.module.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.common.module.model.AdsOfThisCategory;
import com.cyvelia.signalstrength.R;

import app.ads.AppUtils;
import app.ads.DialogHelper;

public class CommonUtils {

    public static void setWindowDimensions(Context context) {
        AppUtils.updateScreenSize(context);
    }

    /**
     * The app name is both the dialog title and the format argument of the message string.
     * R.string.dialog_open and onGo are passed on as they are.
     */
    public static void showNavigateToPlaystoreDialog(Activity activity, AdsOfThisCategory adsOfThisCategory, View.OnClickListener onGo) {
        DialogHelper.showConfirmDialog(activity, adsOfThisCategory.getAppName(),
                activity.getString(R.string.dialog_navigate_message, adsOfThisCategory.getAppName()), R.string.dialog_open, onGo);
    }
}
