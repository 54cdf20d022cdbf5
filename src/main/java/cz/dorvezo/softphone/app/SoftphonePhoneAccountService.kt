/*
 * Chooses the system call UI whenever AndroidUtil reports that system-managed call integration is
 * enabled.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.telecom.PhoneAccountService

class SoftphonePhoneAccountService : PhoneAccountService {
    override fun shouldUseSystemCallUI(): Boolean = AndroidUtil.isSystemManagedCallIntegrationEnabled()
}
