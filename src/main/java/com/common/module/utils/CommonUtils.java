package com.common.module.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.common.module.model.AdsOfThisCategory;
import com.cyvelia.signalstrength.R;

public class CommonUtils {

    public static int windowWidth;
    public static int windowHeight;

    public static void setWindowDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;
    }

    public static void showNavigateToPlaystoreDialog(Activity activity, AdsOfThisCategory adsOfThisCategory, View.OnClickListener onGo) {
        new AlertDialog.Builder(activity)
                .setTitle(adsOfThisCategory.getAppName())
                .setMessage(activity.getString(R.string.dialog_navigate_message, adsOfThisCategory.getAppName()))
                .setPositiveButton(R.string.dialog_open, (dialog, which) -> onGo.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
