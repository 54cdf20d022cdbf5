/*
 * The SMS tab is shown only while the smsEnabled setting is on.
 */
package cz.dorvezo.softphone.message

import cz.dorvezo.softphone.content.SoftphoneGuiContext

object MessageUtil {
    @JvmStatic
    fun shouldShowSmsTab() = SoftphoneGuiContext.instance().smsEnabled.get()
}
