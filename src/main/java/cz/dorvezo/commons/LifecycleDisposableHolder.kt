package cz.dorvezo.commons

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposes what it holds when its lifecycle reaches the event; added after that, disposes at once.
 */
class LifecycleDisposableHolder private constructor(private val event: Lifecycle.Event) : LifecycleEventObserver {
    /** OneShot: the first occurrence of the event disposes everything, and the holder stops observing. */
    enum class ReplayPolicy { OneShot }

    /**
     * Emptied at the event.
     */
    private val disposables = mutableListOf<Disposable>()
    private var done = false

    fun add(disposable: Disposable) {
        // After the event nothing would dispose a late addition, so it is disposed now.
        if (done) disposable.dispose() else disposables += disposable
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != this.event) return
        // Set before disposing, so an add() made from inside a dispose call disposes at once
        // instead of changing the list being iterated.
        done = true
        // Later occurrences of the event reach nothing.
        source.lifecycle.removeObserver(this)
        disposables.forEach(Disposable::dispose)
        disposables.clear()
    }

    companion object {
        @JvmStatic
        fun create(owner: LifecycleOwner, event: Lifecycle.Event, policy: ReplayPolicy) =
            LifecycleDisposableHolder(event).also { owner.lifecycle.addObserver(it) }
    }
}
