/*
 * Checks RuleItem.isAvailable for different call types against the items already chosen. It runs
 * under Robolectric so that manifest permissions and app state can be set.
 */
package cz.dorvezo.data.nrewrite

import cz.dorvezo.content.GuiContext
import cz.dorvezo.data.nrewrite.RuleAction.*
import cz.dorvezo.data.nrewrite.RuleCondition.*
import cz.dorvezo.data.nrewrite.RuleItem.Companion.DIAL_OUT
import cz.dorvezo.data.nrewrite.RuleItem.Companion.INCOMING_CALL
import cz.dorvezo.data.nrewrite.RuleItem.Companion.OUTGOING_CALL
import cz.dorvezo.util.Permissions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RuleItemAvailabilityTest {
    /**
     * Shorthand: Record.on(OUTGOING_CALL, Reject) asks whether Record may be added to an
     * outgoing-call rule that already holds Reject.
     */
    private fun RuleItem.on(type: Int, vararg selected: RuleItem) = isAvailable(type, selected.toList())

    @Test
    fun oneItemPerKind() {
        // An item cannot be chosen twice, but a different item already chosen does not block it.
        assertEquals(listOf(true, false, true), listOf(Record.on(OUTGOING_CALL), Record.on(OUTGOING_CALL, Record), Record.on(OUTGOING_CALL, Reject)))
    }

    @Test
    fun callTypes() {
        // Reject is offered only for incoming calls, and DialOut only under the DIAL_OUT type.
        assertEquals(listOf(false, true), listOf(Reject.on(OUTGOING_CALL), Reject.on(INCOMING_CALL)))
        assertEquals(listOf(false, false, true), listOf(DialOut.on(OUTGOING_CALL), DialOut.on(INCOMING_CALL), DialOut.on(DIAL_OUT)))
    }

    @Test
    fun matchingExclusions() {
        // Contains excludes StartWith. ReplacePrefix tolerates Equals but not LengthEquals.
        assertEquals(listOf(false, true, false), listOf(Contains.on(OUTGOING_CALL, StartWith), ReplacePrefix.on(OUTGOING_CALL, Equals), ReplacePrefix.on(OUTGOING_CALL, LengthEquals)))
        // The three length conditions exclude one another, while StartWith and LongerThen combine.
        assertEquals(listOf(false, false, false, true), listOf(ShorterThen.on(OUTGOING_CALL, LongerThen), LengthEquals.on(OUTGOING_CALL, ShorterThen), LongerThen.on(OUTGOING_CALL, LengthEquals), StartWith.on(OUTGOING_CALL, LongerThen)))
    }

    @Test
    fun locationNeedsTheManifestPermissionsAndNoIncomingCall() {
        // Without the permissions declared in the package, Location is unavailable even for
        // outgoing calls.
        assertEquals(false, Location.on(OUTGOING_CALL))
        val app = RuntimeEnvironment.getApplication()
        // Declaring both location permissions in the package info makes Location available for
        // outgoing calls. It stays unavailable for incoming ones.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(*Permissions.LOCATION.permissionStrings)
        assertEquals(listOf(true, false), listOf(Location.on(OUTGOING_CALL), Location.on(INCOMING_CALL)))
    }

    @Test
    fun recordingOnlyWhileNotDisabled() {
        // With recording disabled, Record is unavailable even on an empty outgoing-call rule.
        GuiContext.instance().recordingDisabled.set(true)
        assertEquals(false, Record.on(OUTGOING_CALL))
    }
}
