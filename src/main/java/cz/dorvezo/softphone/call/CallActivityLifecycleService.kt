package cz.dorvezo.softphone.call

import cz.dorvezo.commons.Disposable
import cz.dorvezo.startup.ApplicationServices
import java.util.function.Consumer

/**
 * Tells observers how far CallActivity got since it was last asked to start.
 */
interface CallActivityLifecycleService : ApplicationServices.Service {
    /**
     * Disposing the returned handle stops further notifications to the observer.
     */
    fun onCallActivityLifecycleChanged(observer: Consumer<Lifecycle>): Disposable

    fun getCurrentCallActivityLifecycle(): Lifecycle?

    enum class Lifecycle(val isTerminal: Boolean = false) {
        // Only Destroyed and TimedOut are terminal. Scheduled comes before the activity exists.
        Scheduled,
        Created,
        Started,
        Resumed,
        Paused,
        Stopped,
        Destroyed(true),
        TimedOut(true)
    }
}
