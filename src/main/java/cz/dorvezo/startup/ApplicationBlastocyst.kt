/*
 * Drives application startup. The constructor builds the lifecycle and services registries and
 * observes the lifecycle forever, so each before*ServicesStarted hook initialises its runtime
 * level as the lifecycle reaches it. Once the embryo is initialised, it runs the debug activity
 * check, adds a debug activity observer and installs restart hooks, and then requires an upgrade
 * to UIReady. After a process restart, the privileged manager's backing-service signal upgrades
 * the lifecycle to the restart state. Two seconds after that state starts, both restart
 * registrations are disposed and the manager is told the process has settled. If the upgrade
 * fails, it gives up and notifies the manager at once.
 */
package cz.dorvezo.startup

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import cz.dorvezo.ali.Log
import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.internal.process.PrivilegedManager
import cz.dorvezo.startup.ApplicationServices.RuntimeLevel
import cz.dorvezo.startup.StartupLifecycle.State

class ApplicationBlastocyst @Throws(StartupException::class) constructor(context: Context) : StartupBlastocyst(context),
    DefaultStartupLifecycleObserver {
    private val lifecycleRegistry: StartupLifecycleRegistry
    private val applicationServicesRegistry: ApplicationServicesRegistry
    /**
     * Bound to the main looper, so the delayed settle notice runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both start as disposed handles, so either exit path from the restart flow can call dispose()
     * on both, even on one that was never replaced.
     */
    private var privilegedManagerServiceRestartDisposable = Disposable.disposed()
    private var lifecycleRegistryServiceRestartDisposable = Disposable.disposed()

    init {
        Api33CannotDeliverBroadcastExceptionHandler.attachToThread()
        lifecycleRegistry = StartupLifecycleRegistry(context, componentFactory)
        applicationServicesRegistry = ApplicationServicesRegistry(context, componentFactory)
        // Observes forever so the before*ServicesStarted hooks below initialise each runtime
        // level as its state is reached.
        lifecycleRegistry.observeForever(this)
    }

    override val lifecycle: StartupLifecycle
        get() = lifecycleRegistry

    override val applicationServices: ApplicationServices
        get() = applicationServicesRegistry

    @Throws(StartupException::class)
    public override fun tryLifecycleUpgrade(targetState: State, componentName: ComponentName) {
        // componentName is not used here; the registry alone performs the upgrade, and its
        // StartupException reaches the caller.
        lifecycleRegistry.upgradeState(targetState)
    }

    @Throws(StartupException::class)
    public override fun requireLifecycleUpgrade(targetState: State, componentName: ComponentName) {
        // Unlike tryLifecycleUpgrade, a failure here is logged and passed to
        // StartupExceptionHandler instead of leaving this block as an exception.
        try {
            tryLifecycleUpgrade(targetState, componentName)
        } catch (e: StartupException) {
            LOG.error(
                "Startup error while upgrading lifecycle to ${targetState.name}" +
                        "; For $componentName" +
                        "; Reason: %s",
                e
            )
            StartupExceptionHandler.onStartupException(
                this, e,
                "During generic upgrade to ${targetState.name} for $componentName"
            )
        }
    }

    @Throws(StartupException::class)
    override fun onEmbryoInitialized(embryo: Embryo) {
        // Runs before any upgrade, so in debug builds an unmarked activity stops startup here.
        ActivityScanner.assertAllActivitiesAreMarked(this)
        embryo.registerActivityLifecycleCallbacks(DebugActivityLifecycleObserver())
        // The hooks are registered before the UIReady upgrade, so the restart observer is already
        // listening while that upgrade starts states.
        registerAfterRestartHooks()
        requireLifecycleUpgrade(
            State.UIReady,
            ComponentName(this, ApplicationBlastocyst::class.java)
        )
    }

    @Throws(StartupException::class)
    override fun beforePersistentServicesStarted(context: Context) {
        // Called through the forever observer set in init when the lifecycle reaches this level's
        // start; each of the three hooks initialises exactly one RuntimeLevel.
        applicationServicesRegistry.initLevel(RuntimeLevel.Persistent)
    }

    @Throws(StartupException::class)
    override fun beforeInitServicesStarted(context: Context) {
        applicationServicesRegistry.initLevel(RuntimeLevel.Init)
    }

    @Throws(StartupException::class)
    override fun beforeRuntimeServicesStarted(context: Context) {
        applicationServicesRegistry.initLevel(RuntimeLevel.Runtime)
    }

    private fun registerAfterRestartHooks() {
        // Read once and captured by both callbacks, so both compare against the same state.
        val restartState = lifecycle.getRestartState()
        lifecycleRegistryServiceRestartDisposable = lifecycleRegistry.observe(object : DefaultStartupLifecycleObserver {
            override fun onAfterNamedStateStarted(context: Context, stage: State) {
                // Only the named restart state schedules the settle notice; other stages are
                // ignored.
                if (stage != restartState) return
                LOG.info("Lifecycle upgraded to $restartState, giving privileged manager 2 seconds to settle")
                // The delayed block disposes this observer, so once it has run, later starts of
                // the restart state schedule nothing more.
                handler.postDelayed({
                    LOG.info("Lifecycle upgraded to $restartState, removing observer and notifying privileged manager")
                    lifecycleRegistryServiceRestartDisposable.dispose()
                    privilegedManagerServiceRestartDisposable.dispose()
                    PrivilegedManager.getInstance().notifyProcessSettledAfterRestart()
                }, 2_000)
            }
        })

        privilegedManagerServiceRestartDisposable =
            PrivilegedManager.getInstance().registerOnBackingServiceStartedAfterRestart {
                LOG.info("Backing service started after restart, upgrading lifecycle to $restartState")
                try {
                    tryLifecycleUpgrade(restartState, ComponentName(this, PrivilegedManager::class.java))
                } catch (e: StartupException) {
                    LOG.error("Startup error while upgrading lifecycle to $restartState; Reason: %s", e)
                    lifecycleRegistryServiceRestartDisposable.dispose()
                    privilegedManagerServiceRestartDisposable.dispose()
                    LOG.error("Giving up on resuming services, notifying privileged manager")
                    PrivilegedManager.getInstance().notifyProcessSettledAfterRestart()
                }
            }
    }

    companion object {
        internal val LOG: Log = Embryo.createLog(ApplicationBlastocyst::class.java)
    }
}
