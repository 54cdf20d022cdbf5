package cz.dorvezo.qrcode

import android.webkit.WebView

object QRCodeUtils {
    /** Gives the page `softphone.qrCodesScanned(codes)`, through which its QR scanner reports what it read. */
    @JvmStatic
    fun injectSoftphoneScript(view: WebView?) {
        // The codes reach the bridge as JSON text; a falsy value such as null passes unchanged.
        // softphoneJsInterface must be the name the bridge object was added under.
        view?.evaluateJavascript(
            "window.softphone={qrCodesScanned:c=>softphoneJsInterface.onQrCodesScanned(c&&JSON.stringify(c))}", null
        )
    }

    /** Opens the scanned [url] in the web view. */
    @JvmStatic
    fun handleUrl(webView: WebView, url: String) = webView.loadUrl(url)
}
