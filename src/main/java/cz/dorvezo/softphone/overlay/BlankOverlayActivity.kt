package cz.dorvezo.softphone.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import cz.dorvezo.startup.ActivityNeedsStartupState
import cz.dorvezo.startup.StartupLifecycle

/**
 * An empty activity that brings the app to the foreground for an incoming call.
 */
@ActivityNeedsStartupState(StartupLifecycle.State.UIReady)
class BlankOverlayActivity : Activity() {
    companion object {
        /**
         * NEW_TASK is required because the context may not be an activity.
         */
        @JvmStatic
        fun start(context: Context) =
            context.startActivity(Intent(context, BlankOverlayActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
