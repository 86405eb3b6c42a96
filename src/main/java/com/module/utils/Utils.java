/*
 * Two dialogs built from string resources. showRateAppDialog makes its own AlertDialog, which is
 * cancelable and kept nowhere. Its later button has no listener, so it only closes the dialog,
 * while the rate button passes its Button view to onRate. showDialogBuyAdFree hands the remove-ads
 * title, message and buy label to DialogHelper.
 */
package com.module.utils;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cyvelia.signalstrength.R;

import app.ads.DialogHelper;

public class Utils {

    public static void showRateAppDialog(Activity activity, View.OnClickListener onRate) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.dialog_rate_message)
                .setPositiveButton(R.string.dialog_rate, (dialog, which) -> onRate.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(R.string.dialog_later, null)
                .show();
    }

    public static void showDialogBuyAdFree(Activity activity, View.OnClickListener onBuy) {
        DialogHelper.showConfirmDialog(activity, activity.getString(R.string.remove_ads),
                activity.getString(R.string.dialog_buy_ad_free_message), R.string.dialog_buy, onBuy);
    }
}
