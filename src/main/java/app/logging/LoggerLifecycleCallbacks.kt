/*
 * Once registered on the Application, these hooks run for every activity. Each create, start,
 * resume, pause, stop and destroy becomes a debug entry tagged with the activity's simple class
 * name. Saving instance state writes nothing, so it never shows up in the log.
 */
package app.logging

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Logs each activity's lifecycle changes through the logger. */
class LoggerLifecycleCallbacks(private val logger: Logger) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        logger.logDebug(activity.TAG, "activity created")

    override fun onActivityStarted(activity: Activity) = logger.logDebug(activity.TAG, "activity started")

    override fun onActivityResumed(activity: Activity) = logger.logDebug(activity.TAG, "activity resumed")

    override fun onActivityPaused(activity: Activity) = logger.logDebug(activity.TAG, "activity paused")

    override fun onActivityStopped(activity: Activity) = logger.logDebug(activity.TAG, "activity stopped")

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = logger.logDebug(activity.TAG, "activity destroyed")
}
