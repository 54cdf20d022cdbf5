package cz.dorvezo.startup

import android.content.Context
import cz.dorvezo.commons.Disposable

/**
 * Implements logic for updating state of the [StartupLifecycle] and dispatching the change to all
 * the listeners.
 */
class StartupLifecycleRegistry(private val mContext: Context, componentFactory: ComponentFactory) : StartupLifecycle {
    companion object {
        private val LOG = Embryo.createLog(StartupLifecycleRegistry::class.java)

        private fun logStateChangeTime(oldState: StartupLifecycle.State, newState: StartupLifecycle.State, oldTime: Long, newTime: Long, beforeCallbacks: Long) {
            LOG.debug("Startup state changed from ${oldState.name} to ${newState.name} in ${newTime - oldTime}ms; Callback dispatch took ${newTime-beforeCallbacks}ms")
        }

        private fun logBeforeStateChange(newState: StartupLifecycle.State) {
            LOG.debug("Changing startup state to ${newState.name}")
        }
    }

    private var mState: StartupLifecycle.State = StartupLifecycle.State.Morula
    internal val mStartupLifecycleObservers = mutableSetOf<StartupLifecycleObserver>()
    private val mStartupLifecycleStorage = StartupLifecycleStorage()
    private var mRunningUpgrade = false
    private var mLastUpgradeTime = System.currentTimeMillis()
    /** The state being entered and how many of its three phases have begun, for observe's replay. */
    private var mEnteringState: StartupLifecycle.State? = null
    private var mEnteringPhases = 0

    override val currentState: StartupLifecycle.State
        get() = mState
    override fun getRestartState(): StartupLifecycle.State = mStartupLifecycleStorage.loadState()

    /**
     * Target state indicating the highest level the state should eventually be upgraded to.
     */
    private var mTargetState = StartupLifecycle.State.Morula

    init {
        ObserverRegistrarProvider(componentFactory).getObservers().let(mStartupLifecycleObservers::addAll)
    }

    /**
     * Only raises the target; a request at or below the current target is dropped. A nested call
     * made from an observer callback while an upgrade runs just raises the target and returns, and
     * the outer poller walks on to it.
     */
    @Synchronized
    fun upgradeState(targetState: StartupLifecycle.State)
    {
        if (mTargetState.isAtLeast(targetState)) {
            LOG.info("Ignoring upgrade to ${targetState.name} since we are already at ${mTargetState.name}")
            return
        }

        val previousTarget = mTargetState
        mTargetState = targetState

        // Reentrancy guard. With @Synchronized the same thread can re-enter here from a callback,
        // so this flag rather than the lock prevents a second nested upgrade loop.
        if (mRunningUpgrade) {
            LOG.debug("Upgrade already running, returning")
            return
        }

        mRunningUpgrade = true

        try {
            upgradeStatePoller()
        } catch (t: Throwable) {
            // On failure the target falls back, so a later call with the same target is not
            // ignored and can retry.
            mTargetState = previousTarget
            throw t
        } finally {
            mRunningUpgrade = false
        }
    }

    /**
     * If new targetState changes while we are dispatching lifecycle events, we need to catch up immediately
     */
    private fun upgradeStatePoller() {
        // Re-reads the target after each pass, because callbacks may have raised it during
        // dispatch.
        while (!mState.isAtLeast(mTargetState)) {
            upgradeStateTo(mTargetState)
        }
    }

    private fun upgradeStateTo(targetState: StartupLifecycle.State) {
        val allStates = StartupLifecycle.State.values()
        // States are walked one at a time in enum order; none is skipped, so every observer sees
        // each intermediate state.
        var stateIndex = allStates.indexOf(mState)
        var state = mState
        while (!state.isAtLeast(targetState)) {
            stateIndex++
            val previousState = state
            try {
                state = allStates[stateIndex]
                val startTime = System.currentTimeMillis()
                logBeforeStateChange(state)
                // Each phase gets a fresh copy of the observer set, so callbacks may observe or
                // dispose without a concurrent-modification failure; an observer added mid-state
                // is caught up by observe's replay of the phases already begun.
                mEnteringState = state
                mEnteringPhases = 1
                dispatchBeforeStateChange(mStartupLifecycleObservers.toMutableList(), state)
                // The state is published between the before phase and the on phase, so before
                // callbacks still see the old currentState.
                mState = state
                mEnteringPhases = 2
                dispatchStateChange(mStartupLifecycleObservers.toMutableList(), state)
                mEnteringPhases = 3
                dispatchAfterStateChange(mStartupLifecycleObservers.toMutableList(), state)
                mEnteringState = null
                val endTime = System.currentTimeMillis()
                // The reported duration runs from the end of the previous state change, or from
                // construction for the first one, not from this step's start.
                logStateChangeTime(previousState, state, mLastUpgradeTime, endTime, startTime)
                mLastUpgradeTime = endTime
                // Saved only after all three phases succeed; getRestartState returns the last
                // fully completed state.
                mStartupLifecycleStorage.saveState(mState)
            }
            catch (t: Throwable) {
                // A failing observer rolls back only the state being entered; states already
                // completed in this loop stay reached.
                mState = previousState
                mEnteringState = null
                LOG.error("Error during state change to $state %s", t)
                LOG.info("Reverting to state $previousState")
                throw t
            }
        }
    }

    override fun observe(observer: StartupLifecycleObserver): Disposable {
        try {
            // Removing first keeps re-registration from duplicating, and the replay below still
            // runs again for an observer that was already present.
            mStartupLifecycleObservers.remove(observer)
            mStartupLifecycleObservers.add(observer)
            //In case we are already in some future state and registering as a new observer,
            //dispatch all lifecycle events that already happened to the new observer
            //Ignores Morula state, since that's the initial "state", no callbacks were registered yet
            for (pastState in StartupLifecycle.State.values()
                    .filter(mState::isAtLeast)
                    .filter { it != StartupLifecycle.State.Morula && it != mEnteringState }) {
                dispatchBeforeStateChange(listOf(observer), pastState)
                dispatchStateChange(listOf(observer), pastState)
                dispatchAfterStateChange(listOf(observer), pastState)
            }
            //A state being entered replays only its phases that have begun; the rest reach the
            //observer through the fresh copies
            mEnteringState?.let { entering ->
                dispatchBeforeStateChange(listOf(observer), entering)
                if (mEnteringPhases >= 2) dispatchStateChange(listOf(observer), entering)
                if (mEnteringPhases >= 3) dispatchAfterStateChange(listOf(observer), entering)
            }

            return Disposable.fromRunnable { mStartupLifecycleObservers.remove(observer) }
        }
        catch (e: StartupException) {
            StartupExceptionHandler.onStartupException(mContext, e, "During adding observer $observer")
            throw e
        }
    }

    override fun whenUIReady(callback: (Context) -> Unit): Disposable
    {
        // Already past the point: runs the callback synchronously and returns an already-disposed
        // handle instead of registering.
        if (mState.isUIReady()) {
            callback(mContext)
            return Disposable.disposed()
        }

        return observe(UIReadyObserver(callback, this))
    }

    override fun whenSDKReady(callback: (Context) -> Unit): Disposable
    {
        if (mState.isSDKReady()) {
            callback(mContext)
            return Disposable.disposed()
        }

        return observe(SDKReadyObserver(callback, this))
    }

    override fun whenReady(callback: (Context) -> Unit): Disposable
    {
        if (mState.isReady()) {
            callback(mContext)
            return Disposable.disposed()
        }

        return observe(ReadyObserver(callback, this))
    }

    /**
     * Directly attaches [observer] as one that will never de-attach, without replaying past states.
     */
    fun observeForever(observer: StartupLifecycleObserver) {
        // Same as observe without the replay and without returning a handle, so the observer stays
        // until removed directly.
        mStartupLifecycleObservers.remove(observer)
        mStartupLifecycleObservers.add(observer)
    }

    private fun dispatchBeforeStateChange(observers: List<StartupLifecycleObserver>, state: StartupLifecycle.State) {
        // The named-state callback runs for every observer before any per-state callback, so both
        // sets of callbacks complete in order across all observers.
        observers.forEach { it.onBeforeNamedStateStarted(mContext, state) }
        dispatchLifecycleChange(observers, BeforeStateChangeActor(state))
    }

    private fun dispatchStateChange(observers: List<StartupLifecycleObserver>, state: StartupLifecycle.State) {
        observers.forEach { it.onNamedStateStarted(mContext, state) }
        dispatchLifecycleChange(observers, StateChangeActor(state))
    }

    private fun dispatchAfterStateChange(observers: List<StartupLifecycleObserver>, state: StartupLifecycle.State) {
        observers.forEach { it.onAfterNamedStateStarted(mContext, state) }
        dispatchLifecycleChange(observers, AfterStateChangeActor(state))
    }

    private fun dispatchLifecycleChange(observers: List<StartupLifecycleObserver>,
                                        actor: (StartupLifecycleObserver) -> (Context) -> Unit) {
        observers.forEach { observer ->
            actor(observer)(mContext)
        }
    }
}
