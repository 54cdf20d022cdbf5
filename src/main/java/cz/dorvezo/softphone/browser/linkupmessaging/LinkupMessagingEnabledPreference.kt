/*
 * Answers true only when the GUI context's linkup messaging flag is on and its UI host is
 * non-empty.
 */
package cz.dorvezo.softphone.browser.linkupmessaging

import cz.dorvezo.softphone.content.SoftphoneGuiContext

object LinkupMessagingEnabledPreference : () -> Boolean {
    override fun invoke(): Boolean {
        return with(SoftphoneGuiContext.instance()) {
            linkupMessagingEnabled.get() && linkupMessagingUIHost.get().isNotEmpty()
        }
    }
}
