package cz.dorvezo.startup

import android.content.Context
import cz.dorvezo.startup.ApplicationServices.RuntimeLevel

/**
 * Registers the app's services, each under the type that callers ask for.
 */
interface ServiceRegistrar {
    fun registerServices(context: Context, serviceBundle: ServiceBundle)

    class ServiceBundle internal constructor() {
        // The factory may run only once this level has started.
        internal class Registration(val level: RuntimeLevel, val factory: () -> Any)

        // Keeps insertion order; a replaced type keeps the position of its first registration.
        internal val registrations = LinkedHashMap<Class<*>, Registration>()

        /**
         * Binds [T] to [factory]; a later registration of the same type replaces the earlier one.
         */
        inline operator fun <reified T : Any> invoke(
            level: RuntimeLevel = RuntimeLevel.Runtime,
            noinline factory: () -> T
        ) = register(T::class.java, level, factory)

        fun register(type: Class<*>, level: RuntimeLevel, factory: () -> Any) {
            registrations[type] = Registration(level, factory)
        }
    }
}
