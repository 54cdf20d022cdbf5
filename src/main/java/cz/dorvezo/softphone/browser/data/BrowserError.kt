/*
 * The kinds of browser failure. SSLError keeps the possibly null SslErrorHandler.
 */
package cz.dorvezo.softphone.browser.data

import android.webkit.SslErrorHandler

sealed class BrowserError {
    object NoInternet : BrowserError()
    object Other : BrowserError()
    class SSLError(val handler: SslErrorHandler?) : BrowserError()
}
