/*
 * Creates each registered service on first request and caches it per requested type, refusing any
 * service whose level has not yet been marked started. Registrations come from the component
 * factory's registrar when the registry is built. initLevel marks a level and then requests all
 * its services in registration order. A newly seen ServiceImpl is attached, given its dependencies
 * through the resolver, then started.
 */
package cz.dorvezo.startup

import android.content.Context
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.startup.ApplicationServices.RuntimeLevel
import cz.dorvezo.startup.ApplicationServices.Service
import cz.dorvezo.startup.ApplicationServices.ServiceImpl
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Holds the registered services; a level's services are created and started when the level is
 * initialised, and a service of a started level is created on first request.
 */
class ApplicationServicesRegistry(private val context: Context, componentFactory: ComponentFactory) :
    ApplicationServices {
    private val bundle = ServiceRegistrar.ServiceBundle()
    private val instances = HashMap<Class<*>, Any>()
    /**
     * Keyed by object identity, so add returns true only the first time an instance is seen, and
     * the three start calls run once per instance.
     */
    private val startedInstances = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    private val startedLevels = mutableSetOf<RuntimeLevel>()
    /**
     * Dependencies asked for inside acquireDependencies come back through getService, so they are
     * created and started on demand, recursively, under the same monitor.
     */
    private val resolver = object : ServiceResolver<Service> {
        override fun <S : Service> getService(type: Class<S>): S = this@ApplicationServicesRegistry.getService(type)
    }

    init {
        componentFactory.createServiceRegistrar().registerServices(context, bundle)
    }

    @Throws(StartupException::class)
    fun initLevel(level: RuntimeLevel) {
        // The level must be marked before its services are requested, or getService throws for
        // each of them.
        startedLevels += level
        bundle.registrations.filterValues { it.level == level }.keys.forEach { getService(it) }
    }

    @Synchronized
    override fun <T> getService(type: Class<T>): T {
        val registration = bundle.registrations[type]
            ?: throw StartupException("No service registered for ${type.name}")
        if (registration.level !in startedLevels) {
            throw StartupException("Service ${type.name} requested before level ${registration.level} started")
        }
        val instance = instances.getOrPut(type) { registration.factory() }
        if (startedInstances.add(instance) && instance is ServiceImpl) {
            instance.attach(context)
            instance.acquireDependencies(resolver)
            instance.onServiceStarted()
        }
        return type.cast(instance)
    }
}
