package cz.dorvezo.telecom

import cz.dorvezo.startup.ApplicationServices

/**
 * getService looks up this exact interface class, not an implementation or subtype.
 */
interface PhoneAccountService : ApplicationServices.Service {
    /**
     * True when the system's call UI shows the app's calls instead of the app's own screen.
     */
    fun shouldUseSystemCallUI(): Boolean
}
