/*
 * Builds intents for the call activity and starts it. Before each start, it tells the lifecycle
 * notifier that a start was requested, so the notifier can arm its timeout. The notifier is
 * resolved in acquireDependencies, which must run before either start method. All intents share
 * the flags set in getCommonIntent. Answer-call intents add extras but are only returned, so
 * nothing is notified for them.
 */
package cz.dorvezo.softphone.call

import android.content.Context
import android.content.Intent

import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.startup.ApplicationServices

class CallUIServiceImpl : ApplicationServices.ServiceImpl(), CallUIService {
    private lateinit var callActivityLifecycleNotifier: CallActivityLifecycleServiceNotifier

    override fun startCallActivity(context: Context) {
        callActivityLifecycleNotifier.notifyActivityStartRequestedNow()

        context.startActivity(getCommonIntent())
    }

    override fun startCallActivityAndSwitchToFullVideoScreen(context: Context) {
        callActivityLifecycleNotifier.notifyActivityStartRequestedNow()

        context.startActivity(getCommonIntent().apply {
            putExtra("switch_to_full_video_screen", true)
        })
    }

    override fun getIntentForAnswerCall(eventId: Long, answerWithVideo: Boolean): Intent {
        return getCommonIntent().apply {
            putExtra("eventId", eventId)
            putExtra("answerCall", true)
            putExtra("startWithVideo", answerWithVideo)
        }
    }

    override fun getCommonIntent(): Intent {
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP brings an existing
        // instance in the task to the top instead of stacking another one above it.
        return Intent(this, CallActivity::class.java).
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS).
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
    }

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        callActivityLifecycleNotifier = resolver.getService(CallActivityLifecycleServiceNotifier::class.java)
    }
}
