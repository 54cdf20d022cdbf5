package cz.dorvezo.provisioning

import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.startup.ApplicationServices

/**
 * Registers app listeners for the SDK's events.
 */
open class SDKListenersService : ApplicationServices.Service {
    /**
     * Delegates to the SDK's shared Listeners; the handle comes back from it unchanged.
     */
    fun register(listener: Any): Disposable = Listeners.get().register(listener)
}
