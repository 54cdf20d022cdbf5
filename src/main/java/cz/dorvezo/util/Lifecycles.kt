package cz.dorvezo.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import cz.dorvezo.commons.Disposable

/** Observes this lifecycle until the returned handle is disposed. */
fun Lifecycle.observeDisposing(observer: LifecycleObserver): Disposable {
    addObserver(observer)
    // Disposing removes the observer; disposing again removes nothing.
    return Disposable.fromRunnable { removeObserver(observer) }
}
