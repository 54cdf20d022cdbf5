/*
 * Creates a per-class Log; ChromeClientHandler sends page console output through it.
 */
package cz.dorvezo.browser

import cz.dorvezo.ali.Log

object WebViewLogProvider {
    fun createLog(type: Class<*>) = Log(type)
}
