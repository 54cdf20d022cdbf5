/*
 * Watches a Key through a SharedPreferences change listener on the gui_context preferences,
 * filtered by the key's name.
 */
package cz.dorvezo.softphone.app

import android.content.SharedPreferences
import cz.dorvezo.commons.Disposable
import cz.dorvezo.content.Key
import cz.dorvezo.provisioning.PreferenceKeyService

class SoftphonePreferenceKeyService : PreferenceKeyService {
    /**
     * The callback receives key.get(), so a key that was reset reports its default value, not
     * null.
     */
    override fun <T> onKeyChanged(key: Key<T>, callback: (T) -> Unit): Disposable {
        // Fetched once, so registering and unregistering act on the same preferences object.
        val preferences = Key.preferences()
        // The preferences hold their listeners weakly; the returned handle keeps this one alive.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key.name) callback(key.get())
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // Disposing unregisters the listener; fromRunnable makes any later dispose do nothing.
        return Disposable.fromRunnable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}
