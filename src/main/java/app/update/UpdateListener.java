/*
 * First stage of an update check: StoreVersionTask calls one of these from onPostExecute according
 * to its result code, and UpdateChecker implements them by forwarding to its StoreResultHandler.
 */
package app.update;

import android.content.pm.PackageInfo;

public interface UpdateListener {

    /**
     * Called when the store version has been received
     */
    void onVersionChecked(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, ResultCallback callback);

    void onNoUpdate(PackageInfo packageInfo, ResultCallback callback);

    /*  Error stuff */

    void onNetworkError(PackageInfo packageInfo, ResultCallback callback);

    void onStoreError(PackageInfo packageInfo, ResultCallback callback);

    void onUnpublished(PackageInfo packageInfo, ResultCallback callback);
}
