/*
 * Tests WebViewOwner as hosted by WebTabHost, which installs it into a plain container with a
 * fixed scope and records its error and connection-restored callbacks. Each test starts the host,
 * then drives the WebView through Robolectric shadows. It posts bridge messages, fires client
 * callbacks, moves the looper clock and changes settings. It then asserts what was loaded,
 * reloaded, evaluated or started. The host's baseUrl is read through a lambda, so a test can
 * change it after installation. The destroy test checks that everything installed is torn down.
 */
package cz.dorvezo.softphone.browser

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import cz.dorvezo.browser.UrlCommandService
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.badge.BadgeAddress
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.softphone.browser.data.BrowserError
import cz.dorvezo.softphone.browser.data.WebTabUseCase
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.startup.ActivityNeedsStartupState
import cz.dorvezo.startup.MainActivity
import cz.dorvezo.startup.StartupLifecycle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Base URL in the scope and, until changed, the URL that the lambda returns.
 */
private const val BASE = "https://tab.example/app"

/** The web tab's host, as the app's tab screen would hold it. */
@ActivityNeedsStartupState(StartupLifecycle.State.Ready)
internal class WebTabHost : FragmentActivity() {
    /**
     * Filled by onReceiveError in arrival order.
     */
    val errors = mutableListOf<BrowserError>()
    /**
     * Number of onConnectionRestored calls.
     */
    var restored = 0
    /**
     * Returned by the trailing lambda each time the owner asks for the base URL.
     */
    var baseUrl = BASE
    lateinit var owner: WebViewOwner
    lateinit var web: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).also(::setContentView)
        // The bridge and auto-refresh are both switched on, so the IPC, conference and refresh
        // tests have something to observe.
        val scope = WebViewOwner.Scope(
            "token", BASE, ManagerUsecase.Linkup, BadgeAddress("tab"), allowIPC = true,
            webTabUseCase = WebTabUseCase.Custom, autoRefreshEnabled = true
        )
        owner = WebViewOwner(this, null, null, this, scope, onReceiveError = { errors += it },
            onConnectionRestored = { restored++ }) { baseUrl }
        // The WebView must be the container's first child; the tests reach it through web.
        owner.installTo(container)
        web = container.getChildAt(0) as WebView
    }
}

@RunWith(RobolectricTestRunner::class)
class WebViewOwnerTest {
    /**
     * A new controller per test instance; start() runs its full setup once.
     */
    private val controller = Robolectric.buildActivity(WebTabHost::class.java)
    /**
     * The refresh interval setting, in seconds, that the refresh and destroy tests change while
     * the page is live.
     */
    private val refreshInterval = SoftphoneGuiContext.instance().customTabRefreshIntervalSeconds
    private val host get() = controller.get()

    private fun start(): WebView = controller.setup().get().web
    /**
     * Advances the main looper clock by the given seconds, running timers that fall due.
     */
    private fun idle(seconds: Long = 0) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    private fun WebView.lastScript() = shadowOf(this).lastEvaluatedJavascript

    /** As the page would, posts a message to the bridge. */
    private fun WebView.post(message: String) {
        // The bridge object is found under the name "dorvezoIPC" and its postMessage is called
        // reflectively, as the page would call it.
        val bridge = shadowOf(this).getJavascriptInterface("dorvezoIPC")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
        // Idling lets replies and actions posted by the bridge run before the caller asserts.
        idle()
    }

    /**
     * A main-frame GET with no gesture or headers, the minimum the client callbacks read.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun installLoadsTheBaseUrlWithTheBridge() {
        val web = start()
        assertEquals(BASE, shadowOf(web).lastLoadedUrl)
        // A request with id 7 must be answered by a script carrying the same id, type "result" and
        // device data.
        web.post("""{"id":7,"type":"deviceInfo"}""")
        assertTrue(web.lastScript().contains(""""id":7,"type":"result","data":{"platform""""))
        // Exporting logs asks the page for its log; the page's result with id 1 completes the
        // export.
        host.owner.exportLogs()
        web.post("""{"id":1,"type":"result","data":"page log"}""")
        // The started activity wraps the share intent in EXTRA_INTENT, and its single stream holds
        // the page's text.
        val share = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val log = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("page log", host.contentResolver.openInputStream(log)!!.reader().readText())
    }

    @Test
    fun unknownSchemesGoToAnAppAndDeeplinksToTheService() {
        val web = start()
        val client = shadowOf(web).webViewClient
        // A foreign scheme is consumed and handed to whatever app handles it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("zoommtg://join?id=1")))
        assertEquals(Uri.parse("zoommtg://join?id=1"), shadowOf(host).nextStartedActivity.data)
        assertTrue(client.shouldOverrideUrlLoading(web, request("app://settings")))
        val deeplink = shadowOf(host).nextStartedActivity
        assertEquals(MainActivity::class.java.name, deeplink.component!!.className)
        assertEquals(Uri.parse("app://settings"), deeplink.data)
    }

    @Test
    fun errorsFollowConnectivityAndRegainingItReloads() {
        val web = start()
        val client = shadowOf(web).webViewClient
        val connectivity = host.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        // The first error occurs while the network is up, so it is classed as Other.
        client.onReceivedError(web, request(BASE), null)
        // Clearing the active network makes the next error NoInternet.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        client.onReceivedError(web, request(BASE), null)
        client.onReceivedSslError(web, null, null)
        val errors = host.errors
        assertEquals(listOf(BrowserError.Other, BrowserError.NoInternet), errors.take(2))
        assertTrue(errors[2] is BrowserError.SSLError)
        // Losing and then regaining the network reloads the page once and reports one restore.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network); it.onAvailable(network) }
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertEquals(1, host.restored)
    }

    @Test
    fun autoRefreshReloadsAtTheIntervalOfItsSetting() {
        // The interval must be set before start so that the first refresh is due after 30 seconds.
        refreshInterval.set(30)
        val web = start()
        idle(30)
        assertEquals(1, shadowOf(web).reloadInvocations)
        // The new interval applies to the next cycle: 10 more seconds give reload 2.
        refreshInterval.set(10)
        idle(10)
        assertEquals(2, shadowOf(web).reloadInvocations)
        // An interval of 0 stops refreshing; a full minute adds no reload.
        refreshInterval.set(0)
        idle(60)
        assertEquals(2, shadowOf(web).reloadInvocations)
    }

    @Test
    fun historyAndUrlCommands() {
        val web = start()
        val owner = host.owner
        // With no history, back is not consumed and is left to the caller.
        assertFalse(owner.tryHandleBackPressed())
        shadowOf(web).pushEntryToHistory(BASE)
        shadowOf(web).pushEntryToHistory("$BASE/inbox")
        assertTrue(owner.tryHandleBackPressed())
        assertEquals(BASE, web.url)
        assertTrue(owner.tryHandleForwardPressed())
        assertEquals("$BASE/inbox", web.url)
        // The path is resolved against BASE and the parameters become the query: "rooms/42" with
        // join=1 gives "$BASE/rooms/42?join=1".
        owner.handleUrlCommand(UrlCommandService.URLCommand("rooms/42", mapOf("join" to "1")))
        assertEquals("$BASE/rooms/42?join=1", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun conferenceEndsSipCallsAndACallOrProcessStopLeavesIt() {
        val web = start()
        val call = CallEvent(1, CallEvent.DIRECTION_OUTGOING, "a")
        Instance.Calls.add(call, Call.State.Established)
        // Entering a conference terminates the SIP call that is already established.
        web.post("""{"type":"conferenceEntered"}""")
        assertEquals(Call.State.Terminated, Instance.Calls.getState(call))
        // A call established while in the conference makes the page leave the room.
        Instance.Calls.add(CallEvent(2, CallEvent.DIRECTION_INCOMING, "a"), Call.State.Established)
        assertTrue(web.lastScript().contains("leaveConferencingRoom"))
        // After the page reports leaving, a new call no longer triggers the leave script.
        web.post("""{"type":"conferenceLeft"}""")
        Instance.Calls.add(CallEvent(3, CallEvent.DIRECTION_INCOMING, "a"), Call.State.Established)
        assertFalse(web.lastScript().contains("leaveConferencingRoom"))
        web.post("""{"type":"conferenceEntered"}""")
        // Stopping the whole process also makes the page leave the conference it is in.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(web.lastScript().contains("leaveConferencingRoom"))
    }

    @Test
    fun reprovisioningLoadsOnlyANewBaseUrl() {
        val web = start()
        // The callback reads the same base URL lambda as the host.
        val callback = WebViewReprovisionCallback({ host.baseUrl }, host.owner)
        web.loadUrl("$BASE/inbox")
        // Reprovisioning with an unchanged base keeps the page the user navigated to.
        callback.onProvisioningSuccess()
        assertEquals("$BASE/inbox", shadowOf(web).lastLoadedUrl)
        host.baseUrl = "https://new.example/app"
        // Only a changed base URL is loaded.
        callback.onProvisioningSuccess()
        assertEquals("https://new.example/app", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun destroyingTheHostDisposesEverything() {
        // Refresh is armed, and a conference is entered, so that teardown has both to undo.
        refreshInterval.set(30)
        val web = start()
        web.post("""{"type":"conferenceEntered"}""")
        // After destroy, the page has been told to leave, the WebView is destroyed, the bridge is
        // removed and no network callback remains registered.
        controller.pause().stop().destroy()
        assertTrue(web.lastScript().contains("leaveConferencingRoom"))
        assertTrue(shadowOf(web).wasDestroyCalled())
        assertNull(shadowOf(web).getJavascriptInterface("dorvezoIPC"))
        val connectivity = host.getSystemService(ConnectivityManager::class.java)
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        // Changing the interval after destroy must not restart the timer.
        refreshInterval.set(10)
        idle(60)
        assertEquals(0, shadowOf(web).reloadInvocations)
    }
}
