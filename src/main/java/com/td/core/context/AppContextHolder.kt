/*
 * Keeps the application Context in a process-wide singleton and tracks whether any activity is
 * visible. init stores the context once and registers a lifecycle tracker, whose start and stop
 * events move a shared counter that isInForeground reads.
 */
package com.td.core.context

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("StaticFieldLeak")
internal object AppContextHolder {

    private var appContext: Context? = null
    private val startedActivityCount = AtomicInteger(0)
    private val lifecycleCallbacks = ActivityLifecycleTracker()

    /**
     * Throws instead of returning null when read before init has run.
     */
    val appContextProvider: Context
        get() = appContext ?: throw NullPointerException("TDContext is null, please check if TDContextProvider is exist in AndroidManifest!!")

    /**
     * Example: A starts (1), B starts (2), A stops (1), and this still reports foreground; only a
     * count of zero reports background.
     */
    fun isInForeground(): Boolean = startedActivityCount.get() != 0

    fun init(context: Context) {
        // Later calls do nothing, so the tracker is registered once. Activities started before the
        // first call are not counted.
        if (appContext == null) {
            appContext = context.applicationContext
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    private class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivityCount.getAndIncrement()
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivityCount.getAndDecrement()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }
}
