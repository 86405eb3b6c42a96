/*
 * Wraps Android runtime permissions and a custom two-button dialog in static helpers.
 * hasAllPermissions and shouldShowRationale walk the array and return at the first permission that
 * settles the answer. requestPermissions hands the array to ActivityCompat, and the system's
 * answer comes back to the activity's onRequestPermissionsResult under the same requestCode. The
 * dialog is held in a static field so dismissPermissionDialog can close it without a reference
 * from the caller.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvelia.signalstrength.R;

public class PermissionUtils {

    // One permission dialog at a time; callers dismiss it before showing the next.
    private static AlertDialog permissionDialog;

    /**
     * Returns false at the first permission not granted; an empty array grants nothing to check
     * and gives true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True as soon as any single permission wants a rationale; an empty array gives false.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * setCancelable(false) stops back or an outside tap from closing the dialog, so one of the two
     * buttons must be chosen. Each button hands its own Button view to the listener as the clicked
     * View.
     */
    public static void showPermissionDialog(Activity activity, String title, String message, View.OnClickListener onAllow, View.OnClickListener onDeny) {
        permissionDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_allow, (dialog, which) -> onAllow.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(R.string.dialog_deny, (dialog, which) -> onDeny.onClick(((AlertDialog) dialog).getButton(which)))
                .show();
    }

    public static void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the static field no longer holds the
        // dialog or its activity.
        permissionDialog = null;
    }
}
