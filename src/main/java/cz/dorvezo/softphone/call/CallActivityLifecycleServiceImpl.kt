/*
 * Tracks the state of the call activity and passes each change to registered observers. Once the
 * service starts, it registers for app-wide activity callbacks, keeps only those whose component
 * matches the call activity, and stores the latest state, clearing it to null on terminal states.
 * A start request records Scheduled and posts a timeout on the main looper. If no call-activity
 * callback arrives within five seconds, TimedOut is sent. Every call-activity callback cancels
 * that pending timeout before updating state.
 */
package cz.dorvezo.softphone.call

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import cz.dorvezo.ali.Log
import cz.dorvezo.commons.Disposable
import cz.dorvezo.softphone.call.CallActivityLifecycleService.Lifecycle
import cz.dorvezo.softphone.call.CallActivityLifecycleService.Lifecycle.*
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.DefaultActivityLifecycleCallbacks
import cz.dorvezo.startup.Embryo

import java.util.function.Consumer

class CallActivityLifecycleServiceImpl : ApplicationServices.ServiceImpl(),
CallActivityLifecycleService, CallActivityLifecycleServiceNotifier, DefaultActivityLifecycleCallbacks {
    /**
     * Assigned in onServiceStarted. isCallActivity reads it, so callbacks must not arrive before
     * then or the lateinit access throws.
     */
    private lateinit var callActivityComponentName: ComponentName

    /**
     * A set, so registering the same observer twice keeps one entry, and disposing either
     * registration removes it for both.
     */
    private val callActivityLifecycleObservers = mutableSetOf<Consumer<Lifecycle>>()

    /**
     * Null means no live call activity: either no start was requested or the last state reported
     * was terminal.
     */
    private var callActivityLifecycle: Lifecycle? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Tags the timeout message so cancelTimeout removes only messages posted with this token.
     */
    private val postToken = object {}

    override fun onServiceStarted() {
        callActivityComponentName = buildCallActivityComponentName()

        registerActivityLifecycleCallbacks(this)
    }

    override fun onCallActivityLifecycleChanged(observer: Consumer<Lifecycle>): Disposable {
        callActivityLifecycleObservers += observer
        return Disposable.fromRunnable { callActivityLifecycleObservers -= observer }
    }

    override fun getCurrentCallActivityLifecycle() = callActivityLifecycle

    override fun notifyActivityStartRequestedNow() {
        // A request while a non-terminal state is held is logged and dropped. The existing state
        // and any pending timeout stay as they are.
        if (callActivityLifecycle != null) {
            LOG.warning("Last call activity start request time was set while the activity is already $callActivityLifecycle")
            return
        }

        // An explicit request to start the activity will effectively restart any pending timeout
        cancelTimeout()

        // Observers see Scheduled before the timeout is armed.
        updateCallActivityLifecycle(Lifecycle.Scheduled)

        scheduleTimeout()
    }

    private fun registerActivityLifecycleCallbacks(activityCallbacks: Application.ActivityLifecycleCallbacks) {
        Embryo.getApplicationCtx().registerActivityLifecycleCallbacks(activityCallbacks)
        // Unregistration is tied to service stop, so the callbacks do not outlive the service.
        disposeWhenStopped(Disposable.fromRunnable {
            Embryo.getApplicationCtx().unregisterActivityLifecycleCallbacks(activityCallbacks)
        })
    }

    /**
     * The timeout uses the uptime clock, which does not advance in deep sleep. A request at uptime
     * 120000 fires TimedOut at 125000 unless it is cancelled first.
     */
    private fun scheduleTimeout() = handler.postAtTime({
        updateCallActivityLifecycle(TimedOut)
    }, postToken, SystemClock.uptimeMillis() + TIMEOUT_MILLIS)

    private fun cancelTimeout() = handler.removeCallbacksAndMessages(postToken)

    /**
     * Built from this context so it can be compared exactly with each activity's componentName.
     */
    private fun buildCallActivityComponentName() = ComponentName(this, CallActivity::class.java)

    //region Activity Lifecycle Callbacks

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (isCallActivity(activity).not()) return

        // Any activity update cancels the timeout
        cancelTimeout()

        updateCallActivityLifecycle(Created)
    }

    override fun onActivityStarted(activity: Activity) {
        if (isCallActivity(activity).not()) return

        // Any activity update cancels the timeout
        cancelTimeout()

        updateCallActivityLifecycle(Started)
    }

    override fun onActivityResumed(activity: Activity) {
        if (isCallActivity(activity).not()) return

        // Any activity update cancels the timeout
        cancelTimeout()

        updateCallActivityLifecycle(Resumed)
    }

    override fun onActivityPaused(activity: Activity) {
        if (isCallActivity(activity).not()) return

        // Any activity update cancels the timeout
        cancelTimeout()

        updateCallActivityLifecycle(Paused)
    }

    override fun onActivityStopped(activity: Activity) {
        if (isCallActivity(activity).not()) return

        // Any activity update cancels the timeout
        cancelTimeout()

        updateCallActivityLifecycle(Stopped)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (isCallActivity(activity).not()) return

        // Any activity update cancels the timeout
        cancelTimeout()

        updateCallActivityLifecycle(Destroyed)
    }

    //endregion

    //region Activity Lifecycle Decision helpers

    private fun isCallActivity(activity: Activity): Boolean {
        val componentName = activity.componentName
        // Exact component equality, so callbacks from every other activity are ignored.
        return componentName == callActivityComponentName
    }

    private fun updateCallActivityLifecycle(lifecycle: Lifecycle): Unit = LOG.info("CallActivity lifecycle changed to $lifecycle").let {
        // Terminal states still reach observers, but they reset the stored state to null. That
        // lets the next start request pass the guard in notifyActivityStartRequestedNow.
        callActivityLifecycle = if (lifecycle.isTerminal) null else lifecycle

        // A copy, so an observer may dispose or add observers from its callback.
        callActivityLifecycleObservers.toList().forEach { it.accept(lifecycle) }
    }

    //endregion

    companion object {

        private val LOG = Log(CallActivityLifecycleServiceImpl::class.java)

        /**
         * Five seconds from a start request to the first call-activity callback before TimedOut is
         * reported.
         */
        private const val TIMEOUT_MILLIS = 5_000L
    }
}
