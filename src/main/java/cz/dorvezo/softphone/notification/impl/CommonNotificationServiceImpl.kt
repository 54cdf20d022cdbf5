/*
 * Builds the call notifications and posts or cancels them through NotificationManager. Every show
 * method goes through show, which posts under the type's id on the type's channel, so each type
 * has at most one notification up at a time. Call notifications open CallUIService's intent when
 * tapped, so acquireDependencies must run before anything is posted.
 */
package cz.dorvezo.softphone.notification.impl

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.softphone.call.CallUIService
import cz.dorvezo.softphone.chime.notification.ChimeNotificationService
import cz.dorvezo.softphone.notification.NotificationType
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.softphone.notification.channel.ChannelManager
import cz.dorvezo.startup.ApplicationServices

/**
 * Posts the notifications through NotificationManager on ChannelManager's channels, one
 * notification per type.
 */
class CommonNotificationServiceImpl : ApplicationServices.ServiceImpl(), SoftphoneNotificationService,
    ChimeNotificationService, GuiNotificationService {
    private lateinit var callUIService: CallUIService
    private val notificationManager get() = getSystemService(NotificationManager::class.java)

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        // Creates the channels before anything is posted on them.
        resolver.getService(ChannelManager::class.java)
        callUIService = resolver.getService(CallUIService::class.java)
    }

    override fun showRingingCallNotification(call: CallEvent) =
        show(NotificationType.CallIncoming, getString(R.string.notification_incoming_call), call.number()) {
            // The full-screen intent lets the call screen open straight away while the device is
            // locked.
            setContentIntent(callScreen()).setFullScreenIntent(callScreen(), true)
        }

    override fun showCallInProgressNotification(call: CallEvent, state: Call.State) =
        show(NotificationType.CallInProgress, getString(R.string.notification_call_in_progress), call.number()) {
            // Ongoing, so the user cannot swipe it away while the call lasts; the subtext is the
            // state's enum name.
            setContentIntent(callScreen()).setSubText(state.name).setOngoing(true)
        }

    override fun showCallAnsweredElseWhereNotification(call: CallEvent) =
        show(NotificationType.CallIncomingAnsweredElsewhere, getString(R.string.notification_answered_elsewhere),
            call.number())

    /**
     * The count goes into the title and the numbers are joined by ", ". For example, calls from
     * 123 and from a caller with no number give the text "123, ".
     */
    override fun showMissedCallsNotification(context: Context, calls: List<CallEvent>) =
        show(NotificationType.CallMissed, context.getString(R.string.notification_missed_calls, calls.size),
            calls.joinToString { it.number().orEmpty() })

    override fun cancelNotificationType(type: NotificationEmitter.Type) = notificationManager.cancel(type.id)

    /**
     * The build block runs after the common fields are set, so it can add to them or override
     * them.
     */
    private fun show(type: NotificationType, title: String, text: String?, build: Notification.Builder.() -> Unit = {}) =
        notificationManager.notify(type.id, Notification.Builder(this, type.channelId)
            .setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text).apply(build).build())

    /**
     * Request code 0 with equal intents yields the same PendingIntent for every call notification;
     * FLAG_IMMUTABLE is required on Android 12 and later.
     */
    private fun callScreen() =
        PendingIntent.getActivity(this, 0, callUIService.getCommonIntent(), PendingIntent.FLAG_IMMUTABLE)

    /**
     * Null when the call has no remote user or number, which leaves the notification without text.
     */
    private fun CallEvent.number() = remoteUser?.number
}
