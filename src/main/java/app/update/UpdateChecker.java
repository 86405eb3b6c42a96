/*
 * Runs an update check and reports it through a ResultCallback. startCheck launches
 * StoreVersionTask with this object as its listener; the task's outcome arrives in one of the
 * UpdateListener methods, each of which forwards to the matching StoreResultHandler method, also
 * implemented here, and that method calls deliver. After a successful fetch, onVersionChecked asks
 * VersionComparator whether the store copy is newer, while onNoUpdate ends in ignore without
 * calling deliver.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;

public class UpdateChecker implements UpdateListener, StoreResultHandler {

    private Context context;
    private UpdateListener listener;
    private StoreResultHandler handler;

    /**
     * Both indirection fields point at this instance, so every on-method lands in the matching
     * report method of the same object.
     */
    public UpdateChecker(Context context) {
        this.context = context;
        this.listener = this;
        this.handler = this;
    }

    @Override
    public void onNetworkError(PackageInfo packageInfo, ResultCallback callback) {
        handler.reportNetworkError(packageInfo, callback);
    }

    @Override
    public void reportNetworkError(PackageInfo packageInfo, ResultCallback callback) {
        // On an error the store version is "" and the error name goes in the storeUpdateDate
        // slot, with updateAvailable set to false.
        callback.deliver(packageInfo, "", "NetworkError", false);
    }

    @Override
    public void reportUpdateAvailable(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, ResultCallback callback) {
        // The only path that delivers updateAvailable as true.
        callback.deliver(packageInfo, storeVersion, storeUpdateDate, true);
    }

    @Override
    public void onStoreError(PackageInfo packageInfo, ResultCallback callback) {
        handler.reportStoreError(packageInfo, callback);
    }

    @Override
    public void reportStoreError(PackageInfo packageInfo, ResultCallback callback) {
        callback.deliver(packageInfo, "", "StoreError", false);
    }

    @Override
    public void onUnpublished(PackageInfo packageInfo, ResultCallback callback) {
        handler.reportUnpublished(packageInfo, callback);
    }

    @Override
    public void reportUnpublished(PackageInfo packageInfo, ResultCallback callback) {
        callback.deliver(packageInfo, "", "Unpublished", false);
    }

    @Override
    public void reportUpToDate(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, ResultCallback callback) {
        // Unlike the error paths, this passes the real store version and date along.
        callback.deliver(packageInfo, storeVersion, storeUpdateDate, false);
    }

    @Override
    public void onNoUpdate(PackageInfo packageInfo, ResultCallback callback) {
        handler.ignore(packageInfo, callback);
    }

    @Override
    public void ignore(PackageInfo packageInfo, ResultCallback callback) {
    }

    @Override
    public void onVersionChecked(PackageInfo packageInfo, String storeVersion, String storeUpdateDate, ResultCallback callback) {
        // Equal version strings give false; otherwise dotted numeric versions are compared part by
        // part, e.g. local "3.4" and store "3.5" compare 3 with 3 and then 34 with 35, giving
        // true. A store version of "0" falls back to comparing the package's lastUpdateTime with
        // the store date.
        if (VersionComparator.isUpdateAvailable(context, packageInfo, storeVersion, storeUpdateDate)) {
            handler.reportUpdateAvailable(packageInfo, storeVersion, storeUpdateDate, callback);
        } else {
            handler.reportUpToDate(packageInfo, storeVersion, storeUpdateDate, callback);
        }
    }

    /**
     * Starts checking for updates
     */
    public void startCheck(PackageInfo packageInfo, ResultCallback callback) {
        // AsyncTask.execute must be called from the main thread, and a task instance runs only
        // once, so each check builds a new task.
        StoreVersionTask task = new StoreVersionTask(listener, packageInfo, callback);
        task.execute();
    }
}
