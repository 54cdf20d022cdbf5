/*
 * Builds one WebChromeClient for a web tab. It hands full-screen custom views to
 * FullScreenWebPlayerHandler, passes the page's file-input requests to the owner's FileChooser,
 * and logs console messages tagged with the web view token. The lifecycle owner decides whether a
 * late file choice still reaches the page.
 */
package cz.dorvezo.softphone.browser

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cz.dorvezo.browser.WebViewLogProvider
import cz.dorvezo.util.FileChooserOwner

/** The web tab's WebChromeClient: full-screen video, the page's file picking, its console in the log. */
class ChromeClientHandler(
    private val webViewToken: String,
    private val lifecycleOwner: LifecycleOwner,
    private val fileChooserOwner: FileChooserOwner?,
    private val playerHandler: FullScreenWebPlayerHandler
) {
    val webChromeClient = object : WebChromeClient() {
        // The player handler hides any earlier custom view before showing this one.
        override fun onShowCustomView(view: View, callback: CustomViewCallback) = playerHandler.show(view, callback)

        override fun onHideCustomView() = playerHandler.hide()

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            params: FileChooserParams
        ): Boolean {
            // With no owner or no chooser, returning false tells the WebView that this client does
            // not handle the request.
            val chooser = fileChooserOwner?.fileChooser ?: return false
            chooser.choose(params.createIntent()) {
                // A choice that arrives after the tab is gone has no page to go to.
                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) filePathCallback.onReceiveValue(it)
            }
            // Returning true tells the WebView that this client delivers the result through
            // filePathCallback.
            return true
        }

        override fun onConsoleMessage(message: ConsoleMessage): Boolean {
            // Every console level is logged as debug. The token prefix tells apart messages from
            // different web views.
            LOG.debug("[$webViewToken] ${message.message()}")
            // Returning true marks the message as handled by this client.
            return true
        }
    }

    companion object {
        /**
         * One log shared by all handler instances.
         */
        private val LOG = WebViewLogProvider.createLog(ChromeClientHandler::class.java)
    }
}
