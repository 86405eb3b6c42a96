/*
 * Receives a finished update check: the package, the store version and date, and whether an update
 * exists.
 */
package app.update;

import android.content.pm.PackageInfo;

public interface ResultCallback {
    void deliver(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, boolean updateAvailable);
}
