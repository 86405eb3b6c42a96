/*
 * Builds AlertDialogs for the screens. Most helpers only pick a title, message and button text and
 * pass them to showConfirmDialog, which pairs a positive action with Cancel, or to
 * showMessageDialog, which has only OK. showUpdateCheckDialog reads this app's package info, runs
 * an UpdateChecker and turns its callback into one of those dialogs. showThemeChooser builds its
 * own single-choice list.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cyvelia.signalstrength.R;

import app.update.UpdateChecker;

public class DialogHelper {

    public static void showAppUpdateDialog(Activity activity, String storeVersion, View.OnClickListener onUpdate) {
        // The store version fills the update message's format argument.
        showConfirmDialog(activity, activity.getString(R.string.dialog_update_title),
                activity.getString(R.string.dialog_update_message, storeVersion), R.string.dialog_update, onUpdate);
    }

    public static void showLocationConfirmationDialog(Activity activity, View.OnClickListener onOk) {
        showConfirmDialog(activity, activity.getString(R.string.dialog_location_title),
                activity.getString(R.string.dialog_location_message), R.string.dialog_turn_on, onOk);
    }

    /**
     * Shares its title with showNoInternetDialog; only the message resource differs.
     */
    public static void showNoInternetOkDialog(Activity activity) {
        showMessageDialog(activity, activity.getString(R.string.dialog_no_internet_title),
                activity.getString(R.string.dialog_no_internet_message));
    }

    public static void showNoInternetDialog(Activity activity) {
        showMessageDialog(activity, activity.getString(R.string.dialog_no_internet_title),
                activity.getString(R.string.dialog_no_connection_message));
    }

    public static void showBuyAdFreePendingDialog(Activity activity) {
        showMessageDialog(activity, activity.getString(R.string.dialog_purchase_pending_title),
                activity.getString(R.string.dialog_purchase_pending_message));
    }

    /**
     * Runs the store check that home runs and shows its outcome: the update dialog, up to date with
     * the store's version, or that the check could not be made (the store version is "" on errors).
     */
    public static void showUpdateCheckDialog(Activity activity) {
        // info stays null when the lookup fails and is passed to the checker as is.
        PackageInfo info = null;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new UpdateChecker(activity).startCheck(info, (packageInfo, storeVersion, storeUpdateDate, updateAvailable) -> {
            // An available update is checked first; only otherwise is an empty store version read
            // as a failed check, and any other version means up to date.
            if (updateAvailable) {
                // Tapping the update button opens this app's store page.
                showAppUpdateDialog(activity, storeVersion, view -> AppUtils.openPlayStore(activity));
            } else if (storeVersion.isEmpty()) {
                showMessageDialog(activity, activity.getString(R.string.check_update),
                        activity.getString(R.string.dialog_update_check_failed_message));
            } else {
                showMessageDialog(activity, activity.getString(R.string.check_update),
                        activity.getString(R.string.dialog_up_to_date_message, storeVersion));
            }
        });
    }

    public static void showThemeChooser(Activity activity, String[] items, int checked, DialogInterface.OnClickListener listener) {
        // Choosing a row calls listener with its index but does not close the dialog; a checked
        // value of -1 selects no row.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_theme)
                .setSingleChoiceItems(items, checked, listener)
                .show();
    }

    public static void showDeleteConfirmationDialog(Activity activity, View.OnClickListener onDelete) {
        showConfirmDialog(activity, activity.getString(R.string.dialog_delete_title),
                activity.getString(R.string.dialog_delete_message), R.string.dialog_delete, onDelete);
    }

    public static void showStopTestingDialog(Activity activity, String message, View.OnClickListener onStop) {
        // A null title leaves the dialog with only its message.
        showConfirmDialog(activity, null, message, R.string.dialog_stop, onStop);
    }

    public static void showConfirmDialog(Activity activity, String title, String message, int confirmText, View.OnClickListener onConfirm) {
        // The positive button itself is handed to onConfirm as the clicked View; both buttons
        // close the dialog, and Cancel has no other effect.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> onConfirm.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private static void showMessageDialog(Activity activity, String title, String message) {
        // OK has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }
}
