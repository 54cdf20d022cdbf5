/*
 * Adds four services that every GUI flavour shares to the service bundle. Each is registered as a
 * typed factory lambda, and three of them carry an explicit runtime level.
 */
package cz.dorvezo.app

import android.content.Context
import cz.dorvezo.libsoftphone.call.CallRedirectionManager
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.libsoftphone.support.service.AssetService
import cz.dorvezo.network.NetworkService
import cz.dorvezo.ringtone.CallRingingTones
import cz.dorvezo.startup.ApplicationServices.RuntimeLevel
import cz.dorvezo.startup.ServiceRegistrar

/**
 * Registers the services that every GUI flavour shares.
 */
open class GuiServiceRegistrar : ServiceRegistrar {
    override fun registerServices(context: Context, serviceBundle: ServiceRegistrar.ServiceBundle) {
        with(serviceBundle) {
            // These are taken from SDKServices rather than constructed here.
            invoke<AssetService>(RuntimeLevel.Persistent) { SDKServices.get(AssetService::class.java) }
            // A new NetworkService is built each time this factory runs.
            invoke<NetworkService>(RuntimeLevel.Persistent) { NetworkService() }
            invoke<CallRedirectionManager>(RuntimeLevel.Init) { SDKServices.get(CallRedirectionManager::class.java) }
            // This one is registered with no runtime level, unlike the three above.
            invoke<CallRingingTones> { CallRingingTones(Listeners.get()) }
        }
    }
}
