/*
 * Passes debug messages straight to Android's Log.d under the caller's tag.
 */
package app.util.log;

import android.util.Log;

public class Logger {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
