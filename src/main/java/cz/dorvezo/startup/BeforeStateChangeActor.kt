/*
 * Picks, for one startup state, the observer's before-callback. The registry runs it for each
 * observer in the first phase of entering that state, while the current state still holds the
 * previous value.
 */
package cz.dorvezo.startup

import android.content.Context

internal class BeforeStateChangeActor(private val state: StartupLifecycle.State) : (StartupLifecycleObserver) -> ((Context) -> Unit) {
    /**
     * The Context is passed later by the dispatcher. If a before-callback throws, the registry
     * rethrows and keeps the previous state. An unlisted state, such as Morula, throws
     * StartupException.
     */
    override operator fun invoke(it: StartupLifecycleObserver) = when(state) {
        StartupLifecycle.State.Created -> { it::beforeCreated }
        StartupLifecycle.State.PersistentServicesStarted -> { it::beforePersistentServicesStarted }
        StartupLifecycle.State.UIReady -> { it::beforeUIReady }
        StartupLifecycle.State.SDKLoaded -> { it::beforeSDKLoaded }
        StartupLifecycle.State.InitServicesStarted -> { it::beforeInitServicesStarted }
        StartupLifecycle.State.SDKReady -> { it::beforeSDKReady }
        StartupLifecycle.State.Provisioned -> { it::beforeProvisioned }
        StartupLifecycle.State.RuntimeServicesStarted -> { it::beforeRuntimeServicesStarted }
        StartupLifecycle.State.Ready -> { it::beforeReady }
        else -> { throw StartupException("Tried to change state to $state") }
    }
}
