package cz.dorvezo.startup

import android.content.Context

/**
 * Runs [callback] once when Ready is entered, then stops observing.
 */
internal class ReadyObserver(
    private val callback: (Context) -> Unit,
    private val registry: StartupLifecycleRegistry
) : DefaultStartupLifecycleObserver {
    override fun onReady(context: Context) {
        // Removed before the callback runs, so it fires at most once even if the callback throws.
        registry.mStartupLifecycleObservers.remove(this)
        callback(context)
    }
}
