package cz.dorvezo.deeplink

import android.app.Activity
import android.content.Intent
import cz.dorvezo.deeplink.entity.SupportedScheme
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.MainActivity

class DeeplinkService : ApplicationServices.Service {
    /** Hands [intent] to the app's main screen when its scheme is one the app serves; false otherwise. */
    fun tryHandleDeeplink(activity: Activity, intent: Intent): Boolean {
        // Any other scheme, or an intent without data, is left to the caller.
        SupportedScheme.from(intent.data?.scheme) ?: return false
        // The copy carries the data and extras to MainActivity; the caller's intent is left
        // unchanged.
        activity.startActivity(Intent(intent).setClass(activity, MainActivity::class.java))
        return true
    }
}
