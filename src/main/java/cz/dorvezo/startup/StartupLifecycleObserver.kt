/*
 * Contract for code that follows startup progress. Every method is abstract, so implementing
 * DefaultStartupLifecycleObserver instead lets an observer override just a few. The triples are
 * listed in State's declaration order, from Created to Ready.
 */
package cz.dorvezo.startup

import android.content.Context

/**
 * Receives the before, on and after callback of every startup state, plus the same three phases
 * with the state named.
 */
interface StartupLifecycleObserver {
    fun beforeCreated(context: Context)
    fun onCreated(context: Context)
    fun afterCreated(context: Context)
    fun beforePersistentServicesStarted(context: Context)
    fun onPersistentServicesStarted(context: Context)
    fun afterPersistentServicesStarted(context: Context)
    fun beforeUIReady(context: Context)
    fun onUIReady(context: Context)
    fun afterUIReady(context: Context)
    fun beforeSDKLoaded(context: Context)
    fun onSDKLoaded(context: Context)
    fun afterSDKLoaded(context: Context)
    fun beforeInitServicesStarted(context: Context)
    fun onInitServicesStarted(context: Context)
    fun afterInitServicesStarted(context: Context)
    fun beforeSDKReady(context: Context)
    fun onSDKReady(context: Context)
    fun afterSDKReady(context: Context)
    fun beforeProvisioned(context: Context)
    fun onProvisioned(context: Context)
    fun afterProvisioned(context: Context)
    fun beforeRuntimeServicesStarted(context: Context)
    fun onRuntimeServicesStarted(context: Context)
    fun afterRuntimeServicesStarted(context: Context)
    fun beforeReady(context: Context)
    fun onReady(context: Context)
    fun afterReady(context: Context)
    /**
     * stage is the State concerned; these three let a single method handle all states generically.
     */
    fun onBeforeNamedStateStarted(context: Context, stage: StartupLifecycle.State)
    fun onNamedStateStarted(context: Context, stage: StartupLifecycle.State)
    fun onAfterNamedStateStarted(context: Context, stage: StartupLifecycle.State)
}
