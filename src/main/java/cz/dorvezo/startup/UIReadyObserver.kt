package cz.dorvezo.startup

import android.content.Context

/**
 * Runs [callback] once when UIReady is entered, then stops observing.
 */
internal class UIReadyObserver(
    private val callback: (Context) -> Unit,
    private val registry: StartupLifecycleRegistry
) : DefaultStartupLifecycleObserver {
    override fun onUIReady(context: Context) {
        // Removed before the callback, so even a throwing callback runs at most once.
        registry.mStartupLifecycleObservers.remove(this)
        callback(context)
    }
}
