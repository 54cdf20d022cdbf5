package cz.dorvezo.startup

import android.content.Context
import cz.dorvezo.commons.Disposable

/**
 * The app's startup states, entered one at a time in declaration order.
 */
interface StartupLifecycle {
    val currentState: State

    /**
     * The last state completed by the previous run of the process.
     */
    fun getRestartState(): State

    fun observe(observer: StartupLifecycleObserver): Disposable

    fun whenUIReady(callback: (Context) -> Unit): Disposable

    fun whenSDKReady(callback: (Context) -> Unit): Disposable

    fun whenReady(callback: (Context) -> Unit): Disposable

    /**
     * Order matters: isAtLeast compares ordinals and the storage saves names, so reordering or
     * renaming changes both.
     */
    enum class State {
        Morula,
        Created,
        PersistentServicesStarted,
        UIReady,
        SDKLoaded,
        InitServicesStarted,
        SDKReady,
        Provisioned,
        RuntimeServicesStarted,
        Ready;

        /**
         * E.g. SDKReady.isAtLeast(UIReady) is true, since 6 >= 3.
         */
        fun isAtLeast(state: State): Boolean = ordinal >= state.ordinal

        fun isUIReady(): Boolean = isAtLeast(UIReady)

        fun isSDKReady(): Boolean = isAtLeast(SDKReady)

        fun isReady(): Boolean = isAtLeast(Ready)
    }
}
