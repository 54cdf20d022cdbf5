package cz.dorvezo.startup

/**
 * Hands the lifecycle registry the observers that the component factory makes.
 */
class ObserverRegistrarProvider(private val componentFactory: ComponentFactory) {
    /**
     * Asks the factory on every call instead of caching the list.
     */
    fun getObservers(): List<StartupLifecycleObserver> = componentFactory.createStartupLifecycleObservers()
}
