package cz.dorvezo.startup

import android.content.Context
import android.content.ContextWrapper
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.commons.Disposable

/**
 * The app's services by type; each is served once its runtime level has started.
 */
interface ApplicationServices {
    @Throws(StartupException::class)
    fun <T> getService(type: Class<T>): T

    /**
     * Service levels, started as the lifecycle enters PersistentServicesStarted,
     * InitServicesStarted and RuntimeServicesStarted.
     */
    enum class RuntimeLevel { Persistent, Init, Runtime }

    interface Service

    /**
     * A service with the application as its context; the registry hands it its dependencies and
     * then starts it.
     */
    abstract class ServiceImpl : ContextWrapper(null), Service {
        /**
         * Filled through disposeWhenStopped while the service runs.
         */
        private val stopDisposables = mutableListOf<Disposable>()

        /**
         * ContextWrapper(null) has no base, so the service's context methods work only after this.
         */
        internal fun attach(context: Context) = attachBaseContext(context)

        open fun acquireDependencies(resolver: ServiceResolver<Service>) {}

        open fun onServiceStarted() {}

        protected fun disposeWhenStopped(disposable: Disposable) {
            stopDisposables += disposable
        }

        internal fun stop() {
            // Disposes in registration order. The list is then cleared, so a second stop disposes
            // nothing again.
            stopDisposables.forEach(Disposable::dispose)
            stopDisposables.clear()
        }
    }
}
