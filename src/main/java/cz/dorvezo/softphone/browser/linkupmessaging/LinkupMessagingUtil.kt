/*
 * A static entry point, callable from Java, for the Linkup messaging check.
 */
package cz.dorvezo.softphone.browser.linkupmessaging

object LinkupMessagingUtil {
    @JvmStatic
    fun isLinkupMessagingEnabled() = LinkupMessagingEnabledPreference()
}
