/*
 * Drives the real main screen and reads back its tab row and its account list. Settings on
 * SoftphoneGuiContext and on the library Instance are changed between calls. Each call to screen()
 * builds a new MainActivity, so each assertion reflects the settings in force at that moment. Tab
 * texts are compared as strings, and the initial tab is expected in brackets. Account rows are
 * checked for name, state label, voicemail line, status colour and default-account highlight.
 */
package cz.dorvezo.softphone.app

import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.data.Account
import cz.dorvezo.libsoftphone.data.RegistrationState
import cz.dorvezo.libsoftphone.data.Voicemail
import cz.dorvezo.libsoftphone.network.Network
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp") // room for four account rows
class MainScreenTest {
    private val gui = SoftphoneGuiContext.instance()
    private val app = RuntimeEnvironment.getApplication()

    /** Launches the app's main screen and returns its parts: startup line, tab row, account list. */
    private fun screen(): List<View> {
        // The main looper is idled after setup so that posted layout and list work has run before
        // the views are read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The root child holds, in order, the startup line, the tab row and the account list;
        // tabs() and rows() index into it as 1 and 2.
        return children(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
    }

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    /**
     * Tab labels exactly as displayed; the expected values mark the initial tab as, for example,
     * "[keypad]".
     */
    private fun tabs() = children(screen()[1] as ViewGroup).map { (it as TextView).text.toString() }

    private fun rows() = children(screen()[2] as ListView)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Colours are looked up by resource name, so a renamed colour makes getIdentifier return 0 and
     * getColor fail.
     */
    private fun color(name: String) = app.getColor(app.resources.getIdentifier(name, "color", app.packageName))

    /**
     * Reports the WebView system feature; each test sets it before expecting browser, linkup or
     * conferencing tabs.
     */
    private fun webView() = shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)

    @Test
    fun tabsFollowUserOrElseConfiguredOrderSkippingUnknownAndSwitchedOffTabs() {
        // Configured order; contacts, messages, browser, linkup and conferencing are all off.
        assertEquals(listOf("[keypad]", "history"), tabs())

        // Adding a contacts source, a browser URL and linkup messaging turns those tabs on.
        Instance.Contacts.setSources("phone")
        gui.customTabUrl.set("https://example.com")
        webView()
        gui.linkupMessagingEnabled.set(true)
        // The user order decides the order. "bogus" is dropped, and linkup is still missing
        // because no linkup UI host is set. History is not listed, so it does not appear.
        gui.userTabOrder.set("browser,bogus,linkup,contacts,keypad")
        assertEquals(listOf("browser", "contacts", "[keypad]"), tabs())

        // With a host set, linkup appears; with externalBrowserTab on, the browser tab goes away.
        gui.linkupMessagingUIHost.set("linkup.example.com")
        gui.externalBrowserTab.set(true)
        assertEquals(listOf("linkup", "contacts", "[keypad]"), tabs())

        // The configured order now names only keypad and contacts, so linkup drops out. The user
        // order still ranks the two that remain.
        gui.tabOrder.set("keypad,contacts")
        assertEquals(listOf("contacts", "[keypad]"), tabs())
    }

    @Test
    fun tooManyTabsTakeDefaultOrderAndHiddenOrUnknownInitialTabFallsBackToKeypad() {
        Instance.Contacts.setSources("phone")
        gui.smsEnabled.set(true)
        gui.conferencingUrl.set("https://meet.example.com")
        webView()
        // Six tabs are named, but browser has no URL yet, so only five are shown.
        gui.tabOrder.set("conferencing,messages,contacts,history,keypad,browser")
        gui.initialTab.set("messages")
        // Five tabs fit the 320 px screen: the configured order stays.
        assertEquals(listOf("conferencing", "[messages]", "contacts", "history", "keypad"), tabs())

        // Once the browser URL turns the sixth tab on, the configured order is dropped for the
        // default one, and messages stays the initial tab.
        gui.customTabUrl.set("https://example.com")
        assertEquals(listOf("keypad", "history", "contacts", "[messages]", "browser", "conferencing"), tabs())

        // An initial tab that is off (linkup) or unknown makes keypad the initial tab.
        gui.initialTab.set("linkup")
        assertEquals("[keypad]", tabs()[0])
        gui.initialTab.set("bogus")
        assertEquals("[keypad]", tabs()[0])

        // A TabOrder written to a parcel and read back through CREATOR must compare equal.
        val order = TabOrder.build(app)
        val parcel = Parcel.obtain().apply { order.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals(order, TabOrder.CREATOR.createFromParcel(parcel))
    }

    /**
     * Four accounts, one per state label. Account 2 allows only "HomeNet" while the current Wi-Fi
     * is "Cafe". Account 1 is the default and has voicemail with 2 new and 5 old messages.
     */
    private fun addAccounts() {
        Instance.Registration.addAccount(
            Account("1").set("title", "Office").set("forwardingNoAnswerEnabled", "1"), RegistrationState.Registered
        )
        Instance.Registration.addAccount(
            Account("2").set("title", "Home").set("allowedWifiSSIDs", "HomeNet"), RegistrationState.NotRegistered
        )
        Instance.Registration.addAccount(
            Account("3").set("title", "Mobile").set("allowedNetworks", "Mobile"), RegistrationState.NotRegistered
        )
        Instance.Registration.addAccount(Account("4").set("title", "Lab"), RegistrationState.Error)
        Instance.Registration.setDefaultAccountId("1")
        Instance.Registration.setVoicemail("1", Voicemail.Record(2, 5))
        Instance.Network.setWifiSSID("Cafe")
    }

    @Test
    fun accountRowsShowNameStateLabelAndVoicemail() {
        addAccounts()
        val rows = rows()
        // Rows follow the order in which the accounts were added.
        assertEquals(listOf("Office", "Home", "Mobile", "Lab"), rows.map { it.text(R.id.tvSelectAccountView) })
        assertEquals(
            listOf("Forwarding when not answered", "Not on a configured Wi-Fi", "Network not allowed", "Registration error"),
            rows.map { it.text(R.id.state) }
        )
        assertEquals("Voicemail: 2 new, 5 old", rows[0].text(R.id.voicemail))
        // An account without voicemail hides the line entirely rather than showing zero counts.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.voicemail).visibility)

        // With no network, every row shows the same label whatever its own state.
        Instance.Network.set(Network.None)
        assertEquals(List(4) { "No network" }, rows().map { it.text(R.id.state) })
    }

    @Test
    fun accountRowsShowStatusColourAndHighlightTheDefaultAccount() {
        addAccounts()
        val rows = rows()
        // Colour per row in account order: forwarding, error for both accounts blocked by network
        // rules, and registration error.
        val expected = listOf("status_forwarding", "status_error", "status_error", "registration_error").map(::color)
        // The status oval's stroke and the account name share one colour.
        assertEquals(expected, rows.map { shadowOf(it.findViewById<View>(R.id.account_oval).background as GradientDrawable).strokeColor })
        assertEquals(expected, rows.map { it.findViewById<TextView>(R.id.tvSelectAccountView).currentTextColor })

        val background = color("toolbar_background")
        val highlight = (rows[0].background as ColorDrawable).color
        // Only the default account's row is lighter than the toolbar background; the others use
        // that background unchanged.
        assertTrue(ColorUtils.calculateLuminance(highlight) > ColorUtils.calculateLuminance(background))
        assertEquals(background, (rows[1].background as ColorDrawable).color)
    }
}
