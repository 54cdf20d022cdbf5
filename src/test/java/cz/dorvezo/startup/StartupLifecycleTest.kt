/*
 * Tests the startup state machine behind Embryo. Observers get before, on and after callbacks for
 * each state in enum order, and observers added late or mid-dispatch are given past states too. A
 * throwing observer leaves the state just before the failing one, and a later upgrade retries from
 * there. Services become reachable only once their state is entered. A fresh ApplicationBlastocyst
 * stops at UIReady and jumps to the stored restart state when PrivilegedManager reports the
 * backing service restarted. An activity that is not marked stops startup, and its class name ends
 * the error message.
 */
package cz.dorvezo.startup

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import cz.dorvezo.libsoftphone.call.CallRedirectionManager
import cz.dorvezo.libsoftphone.internal.process.PrivilegedManager
import cz.dorvezo.libsoftphone.support.service.AssetService
import cz.dorvezo.softphone.call.CallUIService
import cz.dorvezo.startup.StartupLifecycle.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Has no marking; the last test adds it to the package's activities.
 */
class UnmarkedActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class StartupLifecycleTest {
    private val app = RuntimeEnvironment.getApplication() as Embryo
    private val startup = Embryo.getStartupHandler()
    private val component = ComponentName(app, StartupLifecycleTest::class.java)

    /**
     * Delegates every observer method to DefaultRecorder and overrides only the three named-state
     * phases, recording strings such as "before SDKReady".
     */
    private class Recorder : StartupLifecycleObserver by DefaultRecorder() {
        val calls = mutableListOf<String>()
        override fun onBeforeNamedStateStarted(context: Context, stage: State) { calls += "before $stage" }
        override fun onNamedStateStarted(context: Context, stage: State) { calls += "on $stage" }
        override fun onAfterNamedStateStarted(context: Context, stage: State) { calls += "after $stage" }
    }

    private class DefaultRecorder : DefaultStartupLifecycleObserver

    @Test
    fun walksEveryStateInOrderAndReplaysPastStatesToLateObservers() {
        // The test app starts at UIReady; each test raises it further itself.
        assertEquals(State.UIReady, startup.lifecycle.currentState)
        val recorder = Recorder()
        startup.lifecycle.observe(recorder)
        // Observers registered mid-dispatch get each phase of the state being entered once.
        val lateBefore = Recorder()
        val lateOn = Recorder()
        startup.lifecycle.observe(object : DefaultStartupLifecycleObserver {
            override fun onBeforeNamedStateStarted(context: Context, stage: State) {
                if (stage == State.SDKReady) startup.lifecycle.observe(lateBefore)
            }
            override fun onNamedStateStarted(context: Context, stage: State) {
                if (stage == State.SDKReady) startup.lifecycle.observe(lateOn)
            }
        })
        startup.requireLifecycleUpgrade(State.Ready, component)

        // Covers every State except the first, in declaration order, with three entries each. This
        // includes states passed before the recorder was registered.
        val expected = State.values().drop(1).flatMap { listOf("before $it", "on $it", "after $it") }
        assertEquals(expected, recorder.calls)
        assertEquals(expected, lateBefore.calls)
        // Both late recorders match the full list, so each phase of SDKReady reached them exactly
        // once, whichever phase they joined in.
        assertEquals(expected, lateOn.calls)
        assertEquals(State.Ready, startup.lifecycle.getRestartState())
    }

    @Test
    fun failingObserverRollsBackOnlyTheStateBeingEnteredAndCanRetry() {
        var fail = true
        startup.lifecycle.observe(object : DefaultStartupLifecycleObserver {
            override fun onSDKReady(context: Context) {
                // A StartupException thrown while entering SDKReady makes that entry fail.
                if (fail) throw StartupException("SDK not ready")
            }
        })
        startup.requireLifecycleUpgrade(State.Ready, component)
        // Only the failed entry is undone: the state stays at InitServicesStarted, the state the
        // upgrade had reached just before SDKReady, and that is also stored as the restart state.
        assertEquals(State.InitServicesStarted, startup.lifecycle.currentState)
        assertEquals(State.InitServicesStarted, startup.lifecycle.getRestartState())

        fail = false
        // The same observer is still registered, so with fail cleared the retry walks on to Ready.
        startup.requireLifecycleUpgrade(State.Ready, component)
        assertEquals(State.Ready, startup.lifecycle.currentState)
    }

    @Test
    fun serviceLevelsStartAsTheirStatesAreEntered() {
        // AssetService is available at the starting state. CallRedirectionManager is available
        // from InitServicesStarted and CallUIService from RuntimeServicesStarted; before that,
        // getService throws StartupException.
        assertTrue(Embryo.getService(AssetService::class.java) is AssetService)
        assertThrows(StartupException::class.java) { Embryo.getService(CallRedirectionManager::class.java) }

        startup.requireLifecycleUpgrade(State.InitServicesStarted, component)
        Embryo.getService(CallRedirectionManager::class.java)
        assertThrows(StartupException::class.java) { Embryo.getService(CallUIService::class.java) }

        startup.requireLifecycleUpgrade(State.RuntimeServicesStarted, component)
        Embryo.getService(CallUIService::class.java)
    }

    @Test
    fun nextProcessResumesToTheRestartStateWhenTheBackingServiceRestarts() {
        startup.requireLifecycleUpgrade(State.Ready, component)

        // The next process: a new blastocyst reads the state this one completed.
        val next = ApplicationBlastocyst(app)
        // Initialising stops at UIReady and does not go on to the restart state by itself.
        next.onEmbryoInitialized(app)
        assertEquals(State.UIReady, next.lifecycle.currentState)

        val privilegedManager = PrivilegedManager.getInstance()
        privilegedManager.fireBackingServiceStartedAfterRestart()
        // The restart notice alone moves the new lifecycle straight to the Ready state stored by
        // the earlier upgrade.
        assertEquals(State.Ready, next.lifecycle.currentState)
        assertEquals(0, privilegedManager.settledNotifications)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        privilegedManager.fireBackingServiceStartedAfterRestart()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The count is 0 right after the first restart notice. It is 1 after idling 2 s, firing
        // again and idling 2 s more.
        assertEquals(1, privilegedManager.settledNotifications)
    }

    @Test
    fun unmarkedActivityStopsStartupWithItsClassName() {
        // Adds UnmarkedActivity to Robolectric's package manager so it is among the app's declared
        // activities when the new blastocyst initialises.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, UnmarkedActivity::class.java))
        val e = assertThrows(StartupException::class.java) { ApplicationBlastocyst(app).onEmbryoInitialized(app) }
        // The message must end with a line break followed by the activity's full class name.
        assertTrue(e.message!!.endsWith("\n" + UnmarkedActivity::class.java.name))
    }
}
