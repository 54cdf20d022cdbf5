package cz.dorvezo.startup

import android.app.Activity
import android.os.Bundle

/**
 * Logs each activity's creation and destruction with the startup state at that moment.
 */
internal class DebugActivityLifecycleObserver : DefaultActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Reads the startup handler, so Embryo.onCreate must have set it before any activity is
        // created.
        LOG.debug("Created ${activity.localClassName} at ${Embryo.getStartupHandler().lifecycle.currentState}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        LOG.debug("Destroyed ${activity.localClassName}")
    }

    private companion object {
        val LOG = Embryo.createLog(DebugActivityLifecycleObserver::class.java)
    }
}
