/*
 * Tests CallRedirectionServiceImp, which intercepts numbers dialled in the system dialer and
 * either lets them through or cancels them. When it cancels a number, it places the call through
 * the softphone or asks the user which dialer to use. The init block grants the call redirection
 * role and overlay permission, and reports telephony. ready() starts the app, sets the catch
 * settings and calls updatePreferences. updatePreferences copies these settings into the
 * NEW_OUTGOING_CALL_RECEIVER_PREFERENCES file. place() dials through the service's shadow and
 * returns the redirection result. Any dialog opened by the service is rebuilt from the next
 * started intent.
 */
package cz.dorvezo.softphone.call

import android.app.role.RoleManager
import android.content.*
import android.content.pm.PackageManager.FEATURE_TELEPHONY
import android.net.Uri
import android.telecom.PhoneAccountHandle
import android.view.View
import android.widget.TextView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.call.GSMCallsService
import cz.dorvezo.libsoftphone.data.*
import cz.dorvezo.libsoftphone.data.DialAction.*
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.softphone.call.CallRedirectionServiceImp.*
import cz.dorvezo.softphone.call.dialog.CallRedirectionDialog
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.startup.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCallRedirectionService.RedirectionResult.RedirectionResultType.*
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class CallRedirectionServiceImpTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests read this file to see the copied settings, and write it to simulate settings saved
     * before the app starts.
     */
    private val prefs = app.getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, 0)
    /**
     * Stands in for the SIM account a native call goes out on; the GSM placement is expected to
     * keep it.
     */
    private val sim = PhoneAccountHandle(ComponentName("x", "y"), "1")
    /**
     * Created once per test instance, before the init block runs.
     */
    private val service = Robolectric.buildService(CallRedirectionServiceImp::class.java).create().get()

    init {
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_REDIRECTION)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.packageManager).setSystemFeature(FEATURE_TELEPHONY, true)
    }

    /**
     * Creating MainActivity gets startup going; updatePreferences must come last so that it copies
     * the values just set.
     */
    private fun ready(catch: String, action: DialAction, behavior: String = "always") = SoftphoneGuiContext.instance().run {
        Robolectric.buildActivity(MainActivity::class.java).create()
        catchNewNativeOutgoingCall.set(catch)
        catchNewNativeOutgoingCallAction.set(action)
        outgoingCallBehavior.set(behavior)
        updatePreferences()
    }

    /**
     * Idling before reading the result lets redirection that the service posts finish first.
     */
    private fun place(number: String) = shadowOf(service).run {
        placeCall(Uri.parse("tel:$number"), sim, true)
        idleMainLooper()
        redirectionResult.get().redirectionResultType
    }

    /**
     * Each placed call as "number dialAction", comma-separated, so one SIP placement of 123 reads
     * "123 SIP_CALL".
     */
    private fun placed() = Instance.Calls.list().joinToString { "${it.remoteUser.number} ${it.transients["dialAction"]}" }

    /**
     * The dialog is rebuilt from the intent the service started; this consumes that intent.
     */
    private fun dialog() = Robolectric.buildActivity(CallRedirectionDialog::class.java, shadowOf(app).nextStartedActivity).setup().get()

    private fun choose(option: Int) = dialog().apply { findViewById<View>(option).performClick(); idleMainLooper() }

    @Test
    fun asksWhichDialer() {
        ready("enabled", SIP_CALL, "ask")
        // In "ask" mode, the native call is cancelled and a dialog offers the choice.
        assertEquals(CANCEL_CALL, place("123"))
        // Choosing the softphone option places the call as SIP.
        val d = choose(R.id.vg_redirect_dialer_option)
        assertEquals("Current dialer", d.findViewById<TextView>(R.id.initial_app_name).text)
        assertEquals("Softphone", d.findViewById<TextView>(R.id.redirection_app_name).text)
        assertEquals("123 SIP_CALL", placed())
        place("456")
        // Choosing the initial dialer places the number as a GSM call on the SIM account that
        // dialled it.
        choose(R.id.vg_initial_dialer_option)
        assertEquals(sim, SDKServices.get(GSMCallsService::class.java).placedCalls.single().account)
        // Dialling the same number again right after that choice passes through unmodified.
        assertEquals(PLACE_CALL_UNMODIFIED, place("456"))
    }

    @Test
    fun startsAppFirst() {
        // The settings are written straight to the preferences file with no MainActivity, so the
        // app has not started when the call is placed.
        prefs.edit().putString(CATCH_NEW_NATIVE_OUTGOING_CALL, "enabled").putString(CATCH_NEW_NATIVE_OUTGOING_CALL_ACTION, "sip").commit()
        place("123")
        val d = dialog()
        // The dialog shows progress until startup reaches Ready, then finishes and places the SIP
        // call.
        assertTrue(d.findViewById<View>(R.id.vg_redirection_dialog_progress).isShown)
        idleMainLooper()
        assertTrue(d.isFinishing && Embryo.getStartupHandler().lifecycle.currentState.isReady())
        assertEquals("123 SIP_CALL", placed())
    }

    @Test
    fun redirectsOnlyCaughtCalls() {
        // Catching off, a GSM action and an empty number all pass through unmodified; only a
        // caught SIP call with a number is cancelled and placed.
        ready("disabled", SIP_CALL)
        assertEquals(PLACE_CALL_UNMODIFIED, place("123"))
        ready("enabled", GSM_CALL)
        assertEquals(PLACE_CALL_UNMODIFIED, place("123"))
        ready("enabled", SIP_CALL)
        assertEquals(PLACE_CALL_UNMODIFIED, place(""))
        assertEquals(CANCEL_CALL, place("123"))
        assertEquals("123 SIP_CALL", placed())
    }

    @Test
    fun mirrorsOrResetsSettings() {
        // Values in key order, which is the order the expected lists use.
        val mirrored = { prefs.all.toSortedMap().values.toList() }
        ready("enabled", GSM_CALL)
        assertEquals(listOf("enabled", "gsm", "always"), mirrored())
        // Without telephony, updatePreferences resets the copied settings to disabled, sip and ask
        // instead of copying them.
        shadowOf(app.packageManager).setSystemFeature(FEATURE_TELEPHONY, false)
        updatePreferences()
        assertEquals(listOf("disabled", "sip", "ask"), mirrored())
    }
}
