/*
 * Builds one WebView for a softphone browser tab and wires it to navigation handling, error
 * reporting, QR scanning, optional auto-refresh and an IPC mediator that exposes device
 * capabilities to the page. The constructor does all the wiring, and installTo must then be called
 * to attach the view and load the base URL. Every listener is registered in a holder that is
 * disposed once on ON_DESTROY. That teardown leaves any web conference, pauses the tab, closes the
 * mediator and destroys the view. The refresh handler and the conferencing capability are shared
 * state read by touch, connectivity, call-state and selection callbacks.
 */
package cz.dorvezo.softphone.browser

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import cz.dorvezo.browser.UrlCommandService
import cz.dorvezo.browser.WebViewLogProvider
import cz.dorvezo.commons.Disposable
import cz.dorvezo.commons.LifecycleDisposableHolder
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.entity.SupportedScheme
import cz.dorvezo.libsoftphone.badge.BadgeAddress
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.network.NetworkService
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.qrcode.QRCodeUtils
import cz.dorvezo.qrcode.QrScannerJsInterface
import cz.dorvezo.softphone.app.ContactPickerOwner
import cz.dorvezo.softphone.browser.data.BrowserError
import cz.dorvezo.softphone.browser.data.WebTabRefreshHandler
import cz.dorvezo.softphone.browser.data.WebTabUseCase
import cz.dorvezo.softphone.browser.ipc.capability.DefaultConferencingCapability
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase
import cz.dorvezo.softphone.browser.ipc.jni.NativeExportLogsResultCallback
import cz.dorvezo.softphone.browser.ipc.mediator.DefaultAppReset
import cz.dorvezo.softphone.browser.ipc.mediator.DefaultContactSelect
import cz.dorvezo.softphone.browser.ipc.mediator.DefaultDeviceInfo
import cz.dorvezo.softphone.browser.ipc.mediator.DefaultOpenFile
import cz.dorvezo.softphone.browser.ipc.mediator.DefaultSelectFiles
import cz.dorvezo.softphone.browser.ipc.mediator.DefaultUrlHandling
import cz.dorvezo.softphone.browser.ipc.mediator.IPCMediator
import cz.dorvezo.softphone.browser.ipc.mediator.IPCMediatorImpl
import cz.dorvezo.softphone.browser.ipc.mediator.IPCMediatorScope
import cz.dorvezo.softphone.browser.ipc.mediator.IPCScope
import cz.dorvezo.softphone.browser.jni.NativeJavaScriptSnippetService
import cz.dorvezo.softphone.call.util.CallUtil
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.startup.Embryo
import cz.dorvezo.util.FileChooserOwner
import cz.dorvezo.util.Util
import cz.dorvezo.util.generateDeviceLogDefaultFileName
import cz.dorvezo.util.observeDisposing
import cz.dorvezo.util.shareDeviceLog
import cz.dorvezo.widget.DorvezoWebView

/**
 * Handles creation and configuration of WebView.
 */
internal class WebViewOwner(
    private val activity: FragmentActivity,
    contactPickerOwner: ContactPickerOwner?,
    fileChooserOwner: FileChooserOwner?,
    lifecycleOwner: LifecycleOwner,
    private val scope: Scope,
    onUrlChanged: (String) -> Unit = { },
    onReceiveError: (BrowserError) -> Unit = { },
    onConnectionRestored: () -> Unit = { },
    onGetNewBaseUrl: () -> String
) {

    // Construction-time configuration. allowIPC gates both mediator installation and page-start
    // forwarding, and autoRefreshEnabled gates creating the refresh handler and listening for its
    // interval preference.
    data class Scope(
        val webViewToken: String,
        val baseUrl: String,
        val ipcUseCase: ManagerUsecase,
        val badgeAddress: BadgeAddress,
        val ipcScope: IPCScope = IPCScope.Dorvezo,
        val allowIPC: Boolean,
        val webTabUseCase: WebTabUseCase,
        val autoRefreshEnabled: Boolean
    )

    companion object {
        internal val LOG = WebViewLogProvider.createLog(WebViewOwner::class.java)
    }

    // Set from scope.baseUrl in init; it is internal, so code in the same module can reassign it,
    // while navigation and installTo keep reading scope.baseUrl.
    internal var baseUrl: String
    private var webPlayerHandler: FullScreenWebPlayerHandler? = null
    // Null while auto-refresh is disabled or the interval is not positive; all callers use safe
    // calls, so a null handler makes them no-ops.
    private var webTabRefreshHandler: WebTabRefreshHandler? = null

    private val webView: DorvezoWebView
    private val conferencingCapability: DefaultConferencingCapability
    private val ipcMediator: IPCMediator
    private val networkService = Embryo.getService(NetworkService::class.java)
    private val deeplinkService = Embryo.getService(DeeplinkService::class.java)
    private val sdkListenersService = Embryo.getService(SDKListenersService::class.java)
    private val provisioningService = Embryo.getService(ProvisioningService::class.java)

    init {
        baseUrl = scope.baseUrl

        webView = DorvezoWebView(activity).apply {
            webViewClient = object : WebViewClient() {

                // The snippet chosen for this URL and the tab's webTabUseCase is evaluated at page
                // start, before the mediator sees the page.
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    getWebViewJavaScriptSnippet(url)?.let { snippet ->
                        view.evaluateJavascript(snippet, null)
                    }
                    if (scope.allowIPC) ipcMediator.onPageStarted(view)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val uri = request.url
                    val url = uri.toString()
                    // A trailing slash right after the base URL still counts as the base URL
                    val lastSlashIndex = url.lastIndexOf('/')
                    val potentiallySelectedRootUrl =
                        if (lastSlashIndex == scope.baseUrl.length) {
                            url.substring(startIndex = 0, endIndex = lastSlashIndex)
                        } else {
                            url
                        }
                    // Passing true to clearCache also clears disk cache files, so navigating back
                    // to the root refetches it.
                    if (potentiallySelectedRootUrl == scope.baseUrl) {
                        clearCache(true)
                    }
                    // The "app" scheme is tagged as a Command deeplink so the deeplink service can
                    // tell it apart from ordinary view intents.
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        if (uri.scheme == "app") {
                            putExtra(
                                "cz.dorvezo.softphone.EXTRA_DEEPLINK_TYPE",
                                SupportedScheme.Type.Command
                            )
                        }
                    }
                    // Handlers are tried in order: deeplinks, then external app links, then any
                    // scheme the WebView cannot load. Returning true stops the WebView from
                    // loading the URL, and false lets it load normally.
                    if (deeplinkService.tryHandleDeeplink(activity, intent)) {
                        return true
                    }
                    if (Util.tryHandleExternalAppLink(activity, intent)) {
                        return true
                    }
                    if (uri.scheme !in DorvezoWebView.KNOWN_SUPPORTED_SCHEMES_BY_WEBVIEW) {
                        LOG.info("Dispatching unknown scheme $uri to external app")
                        Util.openUrl(activity, uri)
                        return true
                    }
                    return false
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Only main-frame failures are reported; failed subresources such as images or
                    // scripts are ignored.
                    if (request?.isForMainFrame == true) {
                        // A page whose scheme the WebView cannot load is handed to another app
                        // instead of showing an error.
                        if (error?.errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                            Util.openUrl(activity, request.url)
                            return
                        }
                        // The error kind depends on connectivity at the moment of the failure, not
                        // on the error code.
                        val browserError = if (networkService.isConnected()) {
                            BrowserError.Other
                        } else {
                            BrowserError.NoInternet
                        }
                        onReceiveError(browserError)
                    }
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // The handler is neither proceeded nor cancelled here; it travels inside the
                    // error so the receiver decides.
                    onReceiveError(BrowserError.SSLError(handler))
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // Runs after every finished page load, so each new page gets the script again.
                    QRCodeUtils.injectSoftphoneScript(view)
                }
            }
            // Kept in a field so onUnselected can pause full-screen playback.
            val playerHandler = FullScreenWebPlayerHandler(this, activity)
            webPlayerHandler = playerHandler
            webChromeClient = ChromeClientHandler(
                scope.webViewToken,
                lifecycleOwner,
                fileChooserOwner,
                playerHandler
            ).webChromeClient
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                useWideViewPort = true
                loadWithOverviewMode = true
                builtInZoomControls = true
                displayZoomControls = false
                mediaPlaybackRequiresUserGesture = false
                javaScriptCanOpenWindowsAutomatically = true
                setSupportZoom(true)
                setSupportMultipleWindows(true)
            }
            // Pages call this under the name "softphoneJsInterface", and scan results come back
            // through onQrCodeResult.
            addJavascriptInterface(
                QrScannerJsInterface(lifecycleOwner, ::onQrCodeResult),
                "softphoneJsInterface"
            )
            // Each touch restarts the refresh countdown; returning false leaves the touch to the
            // WebView.
            setOnTouchListener { _, _ ->
                webTabRefreshHandler?.resetTimer()
                false
            }
        }
        // Entering a conference ends all SIP calls, with a reason that names the IPC use case.
        conferencingCapability = DefaultConferencingCapability({
            CallUtil.terminateAllSipCalls("Entering ${scope.ipcUseCase} conference")
        })
        // File selection and contact selection are registered only when their owners provide a
        // chooser or picker; the other capabilities are always present.
        ipcMediator = IPCMediatorImpl(
            scope = IPCMediatorScope.Builder(activity).apply {
                withWebViewToken(scope.webViewToken)
                withManagerUsecase(scope.ipcUseCase)
                withIPCCapability(DefaultDeviceInfo(activity))
                withIPCCapability(conferencingCapability)
                withIPCCapability(DefaultUrlHandling(activity))
                withIPCCapability(DefaultAppReset(activity))
                withIPCCapability(DefaultOpenFile(activity))
                fileChooserOwner?.fileChooser?.let { withIPCCapability(DefaultSelectFiles(activity, it)) }
                contactPickerOwner?.let { withIPCCapability(DefaultContactSelect(it.contactPicker)) }
                withBadgeAddress(scope.badgeAddress)
            }.build()
        )

        if (scope.autoRefreshEnabled) {
            // The starting interval comes from the stored preference; a value of zero or less
            // leaves no handler.
            setupRefreshHandler(SoftphoneGuiContext.instance().customTabRefreshIntervalSeconds.get())
        }

        // OneShot replay policy means the holder disposes its contents once, on ON_DESTROY.
        LifecycleDisposableHolder.create(
            lifecycleOwner,
            Lifecycle.Event.ON_DESTROY,
            LifecycleDisposableHolder.ReplayPolicy.OneShot
        ).apply {
            // When connectivity returns, the page reloads, the refresh countdown restarts and the
            // owner is told so it can, for example, clear an error view.
            add(networkService.registerOnConnectivityGainedListener {
                reload()
                webTabRefreshHandler?.resetTimer()
                onConnectionRestored()
            })
            add(
                ProcessLifecycleOwner.get().lifecycle.observeDisposing(object :
                    DefaultLifecycleObserver {
                    // The process-level onStop fires when the whole app goes to the background,
                    // not when this screen stops.
                    override fun onStop(owner: LifecycleOwner) {
                        tryLeaveConference()
                    }
                })
            )
            // The conference is left before the mediator closes because the leave request is sent
            // through the mediator; the view is destroyed last.
            add(Disposable.fromRunnable {
                tryLeaveConference()
                onUnselected()
                ipcMediator.close()
                webView.destroy()
            })
            // Together with the conferencing capability, this keeps SIP calls and web conferences
            // from running at once: an established call leaves the conference.
            add(sdkListenersService.register(Listeners.OnCallStateChanged { _, state ->
                if (state == Call.State.Established) {
                    tryLeaveConference()
                }
            }))
            add(webView.addUrlListener { onUrlChanged(it) })
            val preferenceKeyService = Embryo.getService(PreferenceKeyService::class.java)
            // The interval preference is observed only when auto-refresh is enabled, so later
            // changes create, update or drop the handler.
            if (scope.autoRefreshEnabled) {
                add(
                    preferenceKeyService.onKeyChanged(SoftphoneGuiContext.instance().customTabRefreshIntervalSeconds) {
                        setupRefreshHandler(it)
                    }
                )
            }
            // The callback receives both the new-base-URL supplier and this owner.
            add(
                provisioningService.subscribeToProvisioningChanges(
                    WebViewReprovisionCallback(onGetNewBaseUrl, this@WebViewOwner)
                )
            )
        }
    }

    // Must follow construction. The cache is cleared before the first load, and IPC is installed
    // before loadUrl so the bridge exists for the first page. Android's addView throws if the view
    // already has a parent, so a second call without removing it fails.
    fun installTo(container: ViewGroup) {
        webView.clearCache(true)
        container.addView(webView)
        if (scope.allowIPC) {
            ipcMediator.installTo(webView, scope.ipcScope)
        }
        loadUrl(scope.baseUrl)
    }

    // Returns false when there is no history, so the caller can fall back to its own back
    // handling.
    fun tryHandleBackPressed(): Boolean {
        if (!webView.canGoBack()) {
            return false
        }
        webView.goBack()
        return true
    }

    fun tryHandleForwardPressed(): Boolean {
        if (!webView.canGoForward()) {
            return false
        }
        webView.goForward()
        return true
    }

    // The command is merged onto scope.baseUrl, not onto the mutable baseUrl field.
    fun handleUrlCommand(command: UrlCommandService.URLCommand) {
        val baseUri = Uri.parse(scope.baseUrl)
        loadUrl(command.mergeWithBaseline(baseUri).toString())
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun reload() {
        webView.reload()
    }

    // Pauses playback and the refresh countdown while the tab is hidden; teardown also calls this.
    fun onUnselected() {
        webPlayerHandler?.onPaused()
        webTabRefreshHandler?.onUnselected()
    }

    fun onSelected() {
        webTabRefreshHandler?.onSelected()
    }

    // A null file path means nothing is shared; otherwise the single file is shared under a
    // generated name based on "webview".
    fun exportLogs() {
        ipcMediator.exportLogs(NativeExportLogsResultCallback { fileStr ->
            fileStr ?: return@NativeExportLogsResultCallback
            shareDeviceLog(
                arrayOf(fileStr),
                activity,
                generateDeviceLogDefaultFileName("webview"),
                emptyList()
            )
        })
    }

    // Three cases, for example: 0 stops and drops the handler; 30 with no handler creates one that
    // reloads every 30 seconds; 60 with an existing handler only changes its interval.
    private fun setupRefreshHandler(refreshIntervalSeconds: Int) {
        if (refreshIntervalSeconds <= 0) {
            webTabRefreshHandler?.onUnselected()
            webTabRefreshHandler = null
        } else if (webTabRefreshHandler == null) {
            webTabRefreshHandler = WebTabRefreshHandler(refreshIntervalSeconds)
            {
                reload()
            }
        } else {
            webTabRefreshHandler?.updateAutoRefreshTime(refreshIntervalSeconds)
        }
    }

    private fun getWebViewJavaScriptSnippet(url: String): String? =
        NativeJavaScriptSnippetService.getJavaScriptForInjection(url, scope.webTabUseCase)

    // No-op unless the capability reports an active conference, so the teardown, background and
    // call-state paths can all call it freely.
    private fun tryLeaveConference() {
        if (!conferencingCapability.inConference) return
        ipcMediator.sendLeaveConferencingRoomRequest()
    }

    // Null or empty results are ignored, and when several codes are scanned only the first is
    // handled.
    private fun onQrCodeResult(codes: List<String>?) {
        if (!codes.isNullOrEmpty()) {
            QRCodeUtils.handleUrl(webView, codes.stream().findFirst().get())
        }
    }
}
