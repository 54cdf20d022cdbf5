/*
 * Picks, for one startup state, the observer's after-callback. The registry runs it for each
 * observer in the third phase of entering that state, after the current state has been set and the
 * on-callbacks have run.
 */
package cz.dorvezo.startup

import android.content.Context

internal class AfterStateChangeActor(private val state: StartupLifecycle.State) : (StartupLifecycleObserver) -> ((Context) -> Unit) {
    /**
     * Returns a bound reference without calling it, so the dispatcher supplies the Context. An
     * unlisted state, such as Morula, throws StartupException.
     */
    override operator fun invoke(it: StartupLifecycleObserver) = when(state) {
        StartupLifecycle.State.Created -> { it::afterCreated }
        StartupLifecycle.State.PersistentServicesStarted -> { it::afterPersistentServicesStarted }
        StartupLifecycle.State.UIReady -> { it::afterUIReady }
        StartupLifecycle.State.SDKLoaded -> { it::afterSDKLoaded }
        StartupLifecycle.State.InitServicesStarted -> { it::afterInitServicesStarted }
        StartupLifecycle.State.SDKReady -> { it::afterSDKReady }
        StartupLifecycle.State.Provisioned -> { it::afterProvisioned }
        StartupLifecycle.State.RuntimeServicesStarted -> { it::afterRuntimeServicesStarted }
        StartupLifecycle.State.Ready -> { it::afterReady }
        else -> { throw StartupException("Tried to change state to $state") }
    }
}
