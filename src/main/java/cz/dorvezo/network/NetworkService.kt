/*
 * Watches connectivity through ConnectivityManager. isConnected checks whether an active network
 * exists. The listener fires only when the device goes from offline to online, and it returns a
 * Disposable that unregisters it.
 */
package cz.dorvezo.network

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import cz.dorvezo.commons.Disposable
import cz.dorvezo.startup.ApplicationServices

class NetworkService : ApplicationServices.ServiceImpl() {
    /**
     * Written as a getter, so the manager is fetched on each use.
     */
    private val connectivityManager get() = getSystemService(ConnectivityManager::class.java)

    fun isConnected() = connectivityManager.activeNetwork != null

    /** Calls [callback] on the main thread each time the device gets a network back after having none. */
    fun registerOnConnectivityGainedListener(callback: () -> Unit): Disposable {
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Seeded at registration, so a network that is already up does not fire the callback.
            var offline = !isConnected()

            override fun onAvailable(network: Network) {
                // Example: onLost then onAvailable calls back once; a further onAvailable without
                // an onLost in between does not.
                if (offline) callback()
                offline = false
            }

            override fun onLost(network: Network) {
                offline = true
            }
        }
        // The main-looper handler runs the callbacks, and the offline flag updates, on the main
        // thread.
        connectivityManager.registerDefaultNetworkCallback(networkCallback, Handler(Looper.getMainLooper()))
        return Disposable.fromRunnable { connectivityManager.unregisterNetworkCallback(networkCallback) }
    }
}
