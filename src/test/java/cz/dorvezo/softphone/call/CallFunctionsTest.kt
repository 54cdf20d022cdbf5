/*
 * Checks which call controls CallFunctions.getFunctions offers for a call, given the call's state
 * and whether it stands for a group. Each test starts the main activity and registers account
 * "full", which has full call control and conferencing. call() adds a call in a given state, and
 * functions() reads the functions for that call's current state. This way, later state changes,
 * new calls and a second account can be seen to change the result.
 */
package cz.dorvezo.softphone.call

import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.InstanceExt
import cz.dorvezo.libsoftphone.call.CallRedirectionManager
import cz.dorvezo.libsoftphone.call.RedirectType
import cz.dorvezo.libsoftphone.data.Account
import cz.dorvezo.libsoftphone.data.Call.State
import cz.dorvezo.libsoftphone.data.Call.State.*
import cz.dorvezo.libsoftphone.data.RegistrationState
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.softphone.call.CallFunctions.ConferenceMode.*
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallFunctionsTest {
    @Before
    fun start() {
        // The app must be started before calls are added and functions are read.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Both flags are set so that transfer, hold and conference modes are offered; the "basic"
        // account below has neither.
        val full = Account("full").set("fullCallControl", "1").set("conference", "1")
        Instance.Registration.addAccount(full, RegistrationState.Registered)
    }

    private fun call(id: Long, state: State, account: String = "full", direction: Int = CallEvent.DIRECTION_OUTGOING) =
        CallEvent(id, direction, account).also { Instance.Calls.add(it, state) }

    /**
     * The state comes from Instance.Calls, not from the caller, so setState in a test is reflected
     * at once.
     */
    private fun functions(call: CallEvent, group: Boolean = false) =
        CallFunctions.getFunctions(call, Instance.Calls.getState(call), group)

    @Test
    fun establishedCallGetsTransferHoldAndTheConferenceModeTheCallsAllow() {
        val first = call(1, Established)
        functions(first).run { assertTrue(transfer && hold); assertEquals(ADD, conferenceMode) }
        // A second established call turns ADD into JOIN for the first call.
        call(2, Established)
        assertEquals(JOIN, functions(first).conferenceMode)
        Instance.Registration.addAccount(Account("basic"), RegistrationState.Registered)
        // An account without full call control gets no transfer and no conference mode.
        functions(call(3, Established, "basic")).run { assertFalse(transfer); assertEquals(NONE, conferenceMode) }
    }

    @Test
    fun performAttendedTransferOnlyOnTheLegsOnceTheTargetIsAssigned() {
        val (source, target, other) = (1L..3L).map { call(it, Established) }
        val manager = Embryo.getService(CallRedirectionManager::class.java)
        // While a transfer has been started but has no target, performAttTransfer stays false.
        manager.start(RedirectType.AttendedTransfer, source)
        assertFalse(functions(source).performAttTransfer)
        manager.assignTarget(target)
        // Once the target is assigned, only the two legs offer it; the unrelated call does not.
        assertEquals(listOf(true, true, false), listOf(source, target, other).map { functions(it).performAttTransfer })
    }

    @Test
    fun busyOffersRetryAndCloseHeldCallNoSpeakerAndUnlistedStateNothing() {
        functions(call(1, Busy)).run { assertTrue(retry && close) }
        val held = call(2, Established)
        // Holding the call disables the keypad and hides the speaker control.
        InstanceExt.Calls.setHeld(held, true, false)
        functions(held).run { assertEquals(CallFunctions.ControlState.DISABLED, keypad); assertFalse(speaker) }
        // For a state the functions do not cover, null is returned rather than an empty set.
        assertNull(CallFunctions.getFunctions(held, IncomingMissed, false))
    }

    @Test
    fun incomingRingingCallCanBeIgnoredOnce() {
        val ringing = call(1, IncomingRinging, direction = CallEvent.DIRECTION_INCOMING)
        functions(ringing).run { assertTrue(answer && reject && ignore) }
        // After the call is ignored it can still be answered or rejected, but ignore is not
        // offered again.
        Instance.Calls.setState(ringing, IncomingIgnored)
        functions(ringing).run { assertTrue(answer && reject); assertFalse(ignore) }
    }

    @Test
    fun groupGetsConferenceModeAndSwitchNeedsTwoLiveGroups() {
        val (a, b) = (1L..2L).map { call(it, Established) }
        // Joining both calls into "conference" makes the group mode CONFERENCE.
        listOf(a, b).forEach { Instance.Calls.Conferences.join(it, "conference") }
        functions(a, true).run { assertEquals(CONFERENCE, conferenceMode); assertFalse(switchButton) }
        val other = call(3, Established)
        // A second live call or group outside the conference enables switch on both sides;
        // terminating it disables switch again.
        assertTrue(functions(a, true).switchButton && functions(other).switchButton)
        Instance.Calls.setState(other, Terminated)
        assertFalse(functions(a, true).switchButton)
    }
}
