package cz.dorvezo.softphone.tracking

import android.content.Context
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners
import cz.dorvezo.libsoftphone.tracking.TrackingService
import cz.dorvezo.startup.DefaultStartupLifecycleObserver

/**
 * Starts screen-view tracking as the app is created, before its first activity.
 */
class ScreenViewTrackingStarter : DefaultStartupLifecycleObserver {
    /**
     * Registered at creation, so the first activity's lifecycle is already tracked.
     */
    override fun onCreated(context: Context) {
        LifecycleListeners.get().register(ScreenViewTracking(TrackingService.get()))
    }
}
