package cz.dorvezo.softphone.browser.jitsi

import android.content.Context
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.util.Util

/**
 * The URL is checked first, so an empty URL skips the WebView check.
 */
object ConferencingUtil {
    /** Conferencing is a web page: it needs its URL configured and a WebView to show it in. */
    @JvmStatic
    fun isEnabled(context: Context) =
        SoftphoneGuiContext.instance().conferencingUrl.get().isNotEmpty() && Util.isWebViewAvailable(context)
}
