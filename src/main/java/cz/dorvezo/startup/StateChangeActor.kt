/*
 * Picks, for one startup state, the observer's on-callback. The registry runs it for each observer
 * in the second phase of entering that state, right after the current state is set.
 */
package cz.dorvezo.startup

import android.content.Context

internal class StateChangeActor(private val state: StartupLifecycle.State) : (StartupLifecycleObserver) -> ((Context) -> Unit) {
    /**
     * Observe also replays this phase to a late observer for states already reached. An unlisted
     * state, such as Morula, throws StartupException.
     */
    override operator fun invoke(it: StartupLifecycleObserver) = when(state) {
        StartupLifecycle.State.Created -> { it::onCreated }
        StartupLifecycle.State.PersistentServicesStarted -> { it::onPersistentServicesStarted }
        StartupLifecycle.State.UIReady -> { it::onUIReady }
        StartupLifecycle.State.SDKLoaded -> { it::onSDKLoaded }
        StartupLifecycle.State.InitServicesStarted -> { it::onInitServicesStarted }
        StartupLifecycle.State.SDKReady -> { it::onSDKReady }
        StartupLifecycle.State.Provisioned -> { it::onProvisioned }
        StartupLifecycle.State.RuntimeServicesStarted -> { it::onRuntimeServicesStarted }
        StartupLifecycle.State.Ready -> { it::onReady }
        else -> { throw StartupException("Tried to change state to $state") }
    }
}
