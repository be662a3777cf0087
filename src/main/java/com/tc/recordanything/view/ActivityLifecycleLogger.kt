/*
 * Writes a debug line for each activity lifecycle callback, tagged ReminderApplication and
 * formatted as the activity's simple class name, a dash and the phase; ReminderApplication
 * registers one instance in onCreate.
 */
package com.tc.recordanything.view

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tc.recordanything.util.log.LogUtil

class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {
    /**
     * Only logs and does not read the saved-state Bundle, so creation and re-creation produce the
     * same line.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceStare: Bundle?) {
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onCreate")
    }
    override fun onActivityStarted(activity: Activity) {
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onStart")
    }
    override fun onActivityResumed(activity: Activity) {
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onResume")
    }
    override fun onActivityPaused(activity: Activity) {
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onPause")
    }
    override fun onActivityStopped(activity: Activity) {
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onStop")
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // The label here is the full callback name, unlike the short phase names used by the other
        // callbacks.
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onActivitySaveInstanceState")
    }
    override fun onActivityDestroyed(activity: Activity) {
        LogUtil.logger.debug("ReminderApplication","${activity.javaClass.simpleName} - onDestroy")
    }
}
