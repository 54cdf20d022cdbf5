package cz.dorvezo.provisioning

import cz.dorvezo.commons.Disposable
import cz.dorvezo.content.Key
import cz.dorvezo.startup.ApplicationServices

/**
 * Typed by Key<T>, so each callback gets that key's value type.
 */
interface PreferenceKeyService : ApplicationServices.Service {
    /**
     * Calls [callback] with the new value each time [key] changes, until disposed.
     */
    fun <T> onKeyChanged(key: Key<T>, callback: (T) -> Unit): Disposable
}
