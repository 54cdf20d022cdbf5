/*
 * Opens the call screen and builds the intents that lead to it; CommonNotificationServiceImpl
 * wraps getCommonIntent in its notifications' tap action.
 */
package cz.dorvezo.softphone.call

import android.content.Context
import android.content.Intent
import cz.dorvezo.startup.ApplicationServices

interface CallUIService : ApplicationServices.Service {
    fun startCallActivity(context: Context)

    fun startCallActivityAndSwitchToFullVideoScreen(context: Context)

    fun getIntentForAnswerCall(eventId: Long, answerWithVideo: Boolean): Intent

    fun getCommonIntent(): Intent
}
