/*
 * Lets the app mark the moment it asks CallActivity to start.
 */
package cz.dorvezo.softphone.call

import cz.dorvezo.startup.ApplicationServices

interface CallActivityLifecycleServiceNotifier : ApplicationServices.Service {
    fun notifyActivityStartRequestedNow()
}
