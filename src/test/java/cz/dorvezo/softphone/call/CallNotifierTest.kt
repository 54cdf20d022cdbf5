/*
 * Checks what CallNotifier does as calls are added and change state. With the main activity in the
 * foreground, it starts a call screen. In the background, it posts notifications whose ids follow
 * each call's state. started() drains Robolectric's queue of started activities, so each check
 * sees only the activities started since the previous one. shown() returns the active notification
 * ids, sorted.
 */
package cz.dorvezo.softphone.call

import android.app.NotificationManager
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.data.Call.State.*
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.softphone.notification.NotificationType.*
import cz.dorvezo.softphone.overlay.BlankOverlayActivity
import cz.dorvezo.startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallNotifierTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set up in start(); the background test pauses and stops it to put the app behind.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java)

    @Before
    fun start() {
        main.setup()
    }

    /**
     * generateSequence ends at the first null, which empties the started-activity queue.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()

    private fun shown() = app.getSystemService(NotificationManager::class.java).activeNotifications.map { it.id }.sorted()

    private fun incoming(id: Long) = CallEvent(id, CallEvent.DIRECTION_INCOMING, "a")

    @Test
    fun callScreenStartsForOutgoingAndForegroundIncomingCalls() {
        Instance.Calls.add(CallEvent(1, CallEvent.DIRECTION_OUTGOING, "a"), Trying)
        Instance.Calls.add(incoming(2), IncomingRinging)
        assertEquals(listOf(CallActivity::class.java.name, CallActivity::class.java.name), started())
        // A call with notifyUser set to false starts nothing.
        Instance.Calls.add(incoming(3).apply { transients["notifyUser"] = false }, IncomingRinging)
        // With call integration enabled and system managed, an incoming call starts the blank
        // overlay instead of the call screen.
        SDKServices.get(AndroidUtil.CallIntegration::class.java).apply { enabled = true; systemManaged = true }
        Instance.Calls.add(incoming(4), IncomingRinging)
        assertEquals(listOf(BlankOverlayActivity::class.java.name), started())
    }

    @Test
    fun inTheBackgroundNotificationsFollowTheCallStates() {
        main.pause().stop()
        val call = incoming(1)
        Instance.Calls.add(call, IncomingRinging)
        // In the background no activity is started; the incoming notification is posted instead.
        assertEquals(listOf<String>(), started())
        assertEquals(listOf(CallIncoming.id), shown())
        Instance.Calls.setState(call, Established)
        assertEquals(listOf(CallInProgress.id), shown())
        // A call answered elsewhere keeps its own notification next to the live call's and the new
        // incoming one.
        incoming(2).let { Instance.Calls.add(it, IncomingRinging); Instance.Calls.setState(it, IncomingAnsweredElsewhere) }
        Instance.Calls.add(incoming(3), IncomingRinging)
        assertEquals(listOf(CallIncoming.id, CallInProgress.id, CallIncomingAnsweredElsewhere.id), shown())
        // After the first call terminates, the test expects no active notification at all.
        Instance.Calls.setState(call, Terminated)
        assertEquals(listOf<Int>(), shown())
    }

    @Test
    fun missedCallsPostTheMissedCallsNotification() {
        // Two missed calls together give one missed-calls notification.
        Instance.Calls.notifyMissedCalls(incoming(1), incoming(2))
        assertEquals(listOf(CallMissed.id), shown())
    }
}
