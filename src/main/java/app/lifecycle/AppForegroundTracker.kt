/*
 * Reports app background and foreground switches to a StateListener, using a flag kept in AppPref
 * that survives between the two events. onTrimMemory at the UI-hidden or complete level calls
 * onBackground and sets the flag. The next onActivityResumed that finds the flag set calls
 * onForeground and clears it, so each background report is paired with at most one foreground
 * report. The activity last resumed is kept as the context for writing the flag from onTrimMemory.
 * The tracker only acts if it is registered for both activity lifecycle and component callbacks.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.common.module.storage.AppPref

class AppForegroundTracker(private val callback: StateListener) :
    Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Set on every resume and never cleared, so onTrimMemory writes the flag through the activity
     * that was resumed last.
     */
    private var currentActivity: Context? = null
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit


    override fun onActivityStarted(activity: Activity) = Unit


    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // The flag defaults to false, so a first launch with nothing stored does not report
        // onForeground.
        val isAppInBG = AppPref.getInstance(activity).getValue("IS_APP_IN_BG", false)
        if (isAppInBG) {
            // The return to the foreground is reported through onForeground, and onTrimMemory
            // reports hiding through onBackground.
            callback.onForeground()
            AppPref.getInstance(activity).setValue("IS_APP_IN_BG", false)
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit


    override fun onActivityStopped(activity: Activity) = Unit


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit


    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    override fun onLowMemory() = Unit

    /**
     * Any other trim level leaves the flag and the listener untouched.
     */
    override fun onTrimMemory(level: Int) {
        // The UI is no longer visible: remember that the app went to the background
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE || level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            callback.onBackground()
            AppPref.getInstance(currentActivity).setValue("IS_APP_IN_BG", true)
        }
    }
}
