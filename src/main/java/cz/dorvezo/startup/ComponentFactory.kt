package cz.dorvezo.startup

import cz.dorvezo.softphone.app.GuiSoftphoneServiceRegistrar
import cz.dorvezo.softphone.tracking.ScreenViewTrackingStarter

/**
 * Creates the app's parts that the startup drives: the service registrar and the startup
 * observers.
 */
open class ComponentFactory {
    open fun createServiceRegistrar(): ServiceRegistrar = GuiSoftphoneServiceRegistrar()

    /**
     * Open so another factory can supply its own parts; each call builds new instances.
     */
    open fun createStartupLifecycleObservers(): List<StartupLifecycleObserver> = listOf(ScreenViewTrackingStarter())
}
