/*
 * Abstract owner of startup: subclasses supply the lifecycle, the services and the upgrade logic.
 * The shared componentFactory is theirs to use when they build those parts.
 */
package cz.dorvezo.startup

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper

/**
 * A context that owns the startup lifecycle and the application services.
 */
abstract class StartupBlastocyst(context: Context) : ContextWrapper(context) {
    protected val componentFactory = ComponentFactory()

    abstract val lifecycle: StartupLifecycle

    abstract val applicationServices: ApplicationServices

    @Throws(StartupException::class)
    protected abstract fun tryLifecycleUpgrade(targetState: StartupLifecycle.State, componentName: ComponentName)

    @Throws(StartupException::class)
    protected abstract fun requireLifecycleUpgrade(targetState: StartupLifecycle.State, componentName: ComponentName)

    @Throws(StartupException::class)
    abstract fun onEmbryoInitialized(embryo: Embryo)
}
