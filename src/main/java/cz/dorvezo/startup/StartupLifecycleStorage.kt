package cz.dorvezo.startup

import android.content.Context

/**
 * Keeps the last completed startup state in shared preferences, so the next process can read it.
 */
internal class StartupLifecycleStorage {
    /**
     * Looked up on each access, so the storage works even when it is created before the
     * application instance is set.
     */
    private val preferences
        get() = Embryo.getApplicationCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun saveState(state: StartupLifecycle.State) {
        preferences.edit().putString(KEY_STATE, state.name).apply()
    }

    fun loadState(): StartupLifecycle.State =
        preferences.getString(KEY_STATE, null)?.let(StartupLifecycle.State::valueOf)
            ?: StartupLifecycle.State.Morula

    private companion object {
        const val PREFERENCES = "startup_lifecycle"
        const val KEY_STATE = "last_state"
    }
}
