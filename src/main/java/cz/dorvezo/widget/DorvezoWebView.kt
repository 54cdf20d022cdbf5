package cz.dorvezo.widget

import android.content.Context
import android.webkit.WebView
import cz.dorvezo.commons.Disposable

/** The app's WebView; it tells its URL listeners each URL it is asked to load. */
class DorvezoWebView(context: Context) : WebView(context) {
    private val urlListeners = mutableListOf<(String) -> Unit>()

    fun addUrlListener(listener: (String) -> Unit): Disposable {
        urlListeners += listener
        // Removes one registration of this listener.
        return Disposable.fromRunnable { urlListeners -= listener }
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        // Listeners hear the URL after loading starts; loadUrl with headers is not overridden, so
        // those loads are not reported.
        urlListeners.forEach { it(url) }
    }

    companion object {
        /** Schemes the WebView loads itself. */
        val KNOWN_SUPPORTED_SCHEMES_BY_WEBVIEW = setOf("http", "https", "file", "data", "about", "blob", "javascript")
    }
}
