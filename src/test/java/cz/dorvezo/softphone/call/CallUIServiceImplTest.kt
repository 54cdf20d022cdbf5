/*
 * Tests how the call screen is started and how its lifecycle is reported. Each test raises the app
 * to the Ready state and takes CallUIService and CallActivityLifecycleService from Embryo. It also
 * registers an observer that appends every reported Lifecycle value to seen. The tests check three
 * things: a started CallActivity is reported as Scheduled and then follows the activity's own
 * callbacks until Destroyed; with no activity, TimedOut comes 5000 ms after Scheduled; and the
 * answer-call intent carries its extras.
 */
package cz.dorvezo.softphone.call

import android.content.ComponentName
import android.os.Looper
import cz.dorvezo.commons.Disposable
import cz.dorvezo.softphone.call.CallActivityLifecycleService.Lifecycle
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallUIServiceImplTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds, in delivery order, each Lifecycle value the observer in startApp receives, so
     * assertions can compare whole sequences.
     */
    private val seen = mutableListOf<Lifecycle>()
    private lateinit var callUI: CallUIService
    private lateinit var lifecycle: CallActivityLifecycleService

    @Before
    fun startApp() {
        // The level must be raised before getService. StartupLifecycleTest shows getService throws
        // StartupException for CallUIService until RuntimeServicesStarted is entered.
        Embryo.getStartupHandler().requireLifecycleUpgrade(StartupLifecycle.State.Ready, ComponentName(app, javaClass))
        callUI = Embryo.getService(CallUIService::class.java)
        lifecycle = Embryo.getService(CallActivityLifecycleService::class.java)
        // Registered before any start call, so the first Scheduled is recorded too.
        lifecycle.onCallActivityLifecycleChanged { seen += it }
    }

    @Test
    fun startedCallActivityIsTrackedUntilDestroyed() {
        callUI.startCallActivity(app)
        // Robolectric only records started intents and launches nothing, so the test builds the
        // activity itself from this intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CallActivity::class.java.name, intent.component!!.className)

        // setup() drives the activity through create, start and resume, which produce the Created,
        // Started and Resumed entries checked below.
        val controller = Robolectric.buildActivity(CallActivity::class.java, intent).setup()
        callUI.startCallActivity(app) // ignored while tracked
        // Only one Scheduled appears, so the second start call added nothing to the sequence.
        assertEquals(listOf(Lifecycle.Scheduled, Lifecycle.Created, Lifecycle.Started, Lifecycle.Resumed), seen)

        controller.pause().stop().destroy()
        assertEquals(Lifecycle.Destroyed, seen.last())
        // Once Destroyed is reported, no current lifecycle is left.
        assertNull(lifecycle.getCurrentCallActivityLifecycle())
    }

    @Test
    fun startWithoutCallActivityTimesOut() {
        // An observer that disposes itself on the terminal state leaves the later ones notified.
        lateinit var self: Disposable
        // self is lateinit so the lambda can dispose the Disposable it was registered with while a
        // dispatch is running.
        self = lifecycle.onCallActivityLifecycleChanged { if (it.isTerminal) self.dispose() }
        val later = mutableListOf<Lifecycle>()
        lifecycle.onCallActivityLifecycleChanged { later += it }
        callUI.startCallActivity(app)
        // At 4999 ms the timeout has not fired. The extra 1 ms below reaches 5000 ms, and TimedOut
        // arrives then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_999))
        assertEquals(listOf(Lifecycle.Scheduled), seen)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf(Lifecycle.Scheduled, Lifecycle.TimedOut), seen)
        // The observer registered after the self-disposing one still gets both Scheduled and
        // TimedOut.
        assertEquals(seen, later)
    }

    @Test
    fun answerCallIntentCarriesItsExtras() {
        // The getters below default to 0 and false, so any extra missing from the intent fails its
        // assertion.
        val intent = callUI.getIntentForAnswerCall(7L, true)
        assertEquals(7L, intent.getLongExtra("eventId", 0))
        assertTrue(intent.getBooleanExtra("answerCall", false))
        assertTrue(intent.getBooleanExtra("startWithVideo", false))
        assertEquals(CallActivity::class.java.name, intent.component!!.className)
    }
}
