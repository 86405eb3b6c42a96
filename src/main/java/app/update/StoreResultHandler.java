/*
 * Second stage of an update check, turning each outcome into a ResultCallback call; UpdateChecker
 * implements it on itself, and in ignore it makes no call at all.
 */
package app.update;

import android.content.pm.PackageInfo;

interface StoreResultHandler {
    void reportUpdateAvailable(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, ResultCallback callback);

    void reportNetworkError(PackageInfo packageInfo, ResultCallback callback);

    void reportUnpublished(PackageInfo packageInfo, ResultCallback callback);

    void reportStoreError(PackageInfo packageInfo, ResultCallback callback);

    void reportUpToDate(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, ResultCallback callback);

    void ignore(PackageInfo packageInfo, ResultCallback callback);
}
