/*
 * Fetches an app's Google Play details page with Jsoup off the main thread, finds the div rows
 * labelled "updated" and "current version", and reads the first span of each as the store date and
 * version. doInBackground stores these in fields and returns a result code; onPostExecute then
 * runs on the main thread, reads the same fields and calls the matching UpdateListener method with
 * the package and callback given at construction. The date passes through
 * DateUtils.formatDateFromString, and a version that fails Integer.parseInt once its dots are
 * removed reaches the listener as "0".
 */
package app.update;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.ads.DateUtils;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * AsyncTask to fetch app version from Play Store
 */
class StoreVersionTask extends AsyncTask<String, Integer, Integer> {

    private UpdateListener listener;
    private PackageInfo packageInfo;
    private String storeVersion;
    private String storeUpdateDate;
    private ResultCallback callback;

    public StoreVersionTask(UpdateListener listener, PackageInfo packageInfo, ResultCallback callback) {
        this.listener = listener;
        this.packageInfo = packageInfo;
        this.callback = callback;
    }

    /**
     * matches needs the whole string to fit: exactly five characters with a digit in the middle,
     * so "1.2.3" matches and "1.2" or "10.1" do not.
     */
    private boolean matchesVersionPattern(String version) {
        return version.matches("..[0-9]..");
    }

    // Result codes: 0 = store data read, 1 = no update, 2 = network error, 3 = unpublished, 4 = store error
    @Override
    protected Integer doInBackground(String... params) {
        try {
            // Jsoup throws HttpStatusException for a non-success status such as 404, which the
            // catch below maps to 3.
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageInfo.packageName).get();
            Elements divs = document.getElementsByTag("div");
            final Element[] versionDiv = new Element[1];
            final Element[] lastUpdateDiv = new Element[1];

            // Single-element arrays let the lambda in setPartsFound write results back; partsFound
            // counts how many of the two label rows were found.
            final int[] partsFound = {0};

            // Find the "updated" and "current version" rows
            setPartsFound(divs, versionDiv, lastUpdateDiv, partsFound);

            // Both rows must have been found and each must hold a span; otherwise this line throws
            // a NullPointerException or IndexOutOfBoundsException, neither of which is among the
            // caught types.
            String lastUpdateString = lastUpdateDiv[0].getElementsByTag("span").get(0).text();
            Element versionSpan = versionDiv[0].getElementsByTag("span").get(0);
            storeVersion = versionSpan.text();

            // storeUpdateDate holds the store "updated" date as reformatted by DateUtils.
            if (lastUpdateString != null) {
                storeUpdateDate = DateUtils.formatDateFromString(lastUpdateString);
            }
            // The version is checked before the date, so a page lacking both still gives 3.
            if (storeVersion == null) {
                return 3;
            }
            // A version whose date DateUtils turned into null gives 4; with both present the
            // result is 0.
            if (storeUpdateDate == null)
                return 4;
            else if (storeUpdateDate != null) {
                return 0;
            } else {
                if (storeVersion != null) {
                    if (matchesVersionPattern(storeVersion)) {
                        return 0;
                    } else {
                        return 4;
                    }
                }
            }
        } catch (HttpStatusException e) {
            // Caught before the multi-catch because HttpStatusException is an IOException; this
            // order makes HTTP errors report 3 rather than 2.
            return 3;
        } catch (IllegalStateException | IOException | ExceptionInInitializerError e) {
            // Connection, read or parser setup failures are reported as a network error.
            return 2;
        }
        return 0;
    }

    /**
     * Fills the two array slots with the parent of each label div; the pre-N branch scans in
     * document order, and the API 24+ branch uses Collection.parallelStream.
     */
    private void setPartsFound(Elements divs, Element[] versionDiv, Element[] lastUpdateDiv, int[] partsFound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (Element div : divs) {
                // text() includes descendant text, so only a div whose entire text is the label
                // matches; its parent is taken as the row holding the value span.
                if (div.text().equalsIgnoreCase("updated")) {
                    lastUpdateDiv[0] = div.parent();
                    // Counts matches, not distinct labels, so two divs that both read "updated"
                    // also reach 2 and end the scan.
                    partsFound[0]++;
                }
                if (div.text().equalsIgnoreCase("current version")) {
                    versionDiv[0] = div.parent();
                    partsFound[0]++;
                }
                // Early exit
                if (partsFound[0] == 2)
                    break;
            }
        } else {
            // Parallel stream on API 24+
            divs.parallelStream().forEach(element -> {
                // Runs on several threads at once, so two matches can race on partsFound and the
                // arrays.
                if (element.text().equalsIgnoreCase("updated")) {
                    lastUpdateDiv[0] = element.parent();
                    partsFound[0]++;
                }
                if (element.text().equalsIgnoreCase("current version")) {
                    versionDiv[0] = element.parent();
                    partsFound[0]++;
                }
                // return only leaves the lambda for this element; forEach still visits every
                // remaining div.
                if (partsFound[0] == 2)
                    return;
            });
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread after doInBackground. "3.4.1" becomes "341", parses, and is
        // passed on unchanged, while "Varies with device", an empty version or a digit string
        // beyond int range is sent as "0".
        if (result == 0) {
            if (!TextUtils.isEmpty(storeVersion)) {
                try {
                    Integer.parseInt(storeVersion.replace(".", ""));
                    listener.onVersionChecked(packageInfo, storeVersion, storeUpdateDate, callback);
                } catch (NumberFormatException e) {
                    listener.onVersionChecked(packageInfo, "0", storeUpdateDate, callback);
                }
            } else {
                listener.onVersionChecked(packageInfo, "0", storeUpdateDate, callback);
            }
        } else if (result == 2) {
            listener.onNetworkError(packageInfo, callback);
        } else if (result == 1) {
            listener.onNoUpdate(packageInfo, callback);
        } else if (result == 3) {
            listener.onUnpublished(packageInfo, callback);
        } else if (result == 4) {
            listener.onStoreError(packageInfo, callback);
        }
    }
}
