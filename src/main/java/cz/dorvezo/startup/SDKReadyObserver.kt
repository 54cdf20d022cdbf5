package cz.dorvezo.startup

import android.content.Context

/**
 * Runs [callback] once when SDKReady is entered, then stops observing.
 */
internal class SDKReadyObserver(
    private val callback: (Context) -> Unit,
    private val registry: StartupLifecycleRegistry
) : DefaultStartupLifecycleObserver {
    override fun onSDKReady(context: Context) {
        // Removed first, so the callback runs at most once even when it throws.
        registry.mStartupLifecycleObservers.remove(this)
        callback(context)
    }
}
