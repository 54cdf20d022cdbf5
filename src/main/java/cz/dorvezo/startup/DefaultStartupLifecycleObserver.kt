/*
 * Gives every StartupLifecycleObserver callback an empty body, so an observer overrides only the
 * phases it cares about. ReadyObserver, SDKReadyObserver and UIReadyObserver each override a
 * single on-callback and inherit the rest from here.
 */
package cz.dorvezo.startup

import android.content.Context

/**
 * A [StartupLifecycleObserver] whose callbacks do nothing until overridden.
 */
interface DefaultStartupLifecycleObserver : StartupLifecycleObserver {
    /**
     * One before, on and after triple exists for each State from Created to Ready. Morula has no
     * callbacks.
     */
    override fun beforeCreated(context: Context) {}
    override fun onCreated(context: Context) {}
    override fun afterCreated(context: Context) {}
    override fun beforePersistentServicesStarted(context: Context) {}
    override fun onPersistentServicesStarted(context: Context) {}
    override fun afterPersistentServicesStarted(context: Context) {}
    override fun beforeUIReady(context: Context) {}
    override fun onUIReady(context: Context) {}
    override fun afterUIReady(context: Context) {}
    override fun beforeSDKLoaded(context: Context) {}
    override fun onSDKLoaded(context: Context) {}
    override fun afterSDKLoaded(context: Context) {}
    override fun beforeInitServicesStarted(context: Context) {}
    override fun onInitServicesStarted(context: Context) {}
    override fun afterInitServicesStarted(context: Context) {}
    override fun beforeSDKReady(context: Context) {}
    override fun onSDKReady(context: Context) {}
    override fun afterSDKReady(context: Context) {}
    override fun beforeProvisioned(context: Context) {}
    override fun onProvisioned(context: Context) {}
    override fun afterProvisioned(context: Context) {}
    override fun beforeRuntimeServicesStarted(context: Context) {}
    override fun onRuntimeServicesStarted(context: Context) {}
    override fun afterRuntimeServicesStarted(context: Context) {}
    override fun beforeReady(context: Context) {}
    override fun onReady(context: Context) {}
    override fun afterReady(context: Context) {}
    /**
     * The named variants take the State as an argument, so one override can react to every state
     * without overriding each triple.
     */
    override fun onBeforeNamedStateStarted(context: Context, stage: StartupLifecycle.State) {}
    override fun onNamedStateStarted(context: Context, stage: StartupLifecycle.State) {}
    override fun onAfterNamedStateStarted(context: Context, stage: StartupLifecycle.State) {}
}
