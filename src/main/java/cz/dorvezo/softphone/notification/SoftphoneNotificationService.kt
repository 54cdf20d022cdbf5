/*
 * Posts and cancels the softphone's call notifications: ringing, in progress, answered elsewhere
 * and missed. Each is posted under its NotificationType's id, so a new one replaces the previous
 * one of its kind, and cancelNotificationType removes it.
 */
package cz.dorvezo.softphone.notification

import android.content.Context
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.softphone.notification.impl.NotificationEmitter
import cz.dorvezo.startup.ApplicationServices

interface SoftphoneNotificationService : ApplicationServices.Service {
    fun showRingingCallNotification(call: CallEvent)

    fun showCallInProgressNotification(call: CallEvent, state: Call.State)

    fun showCallAnsweredElseWhereNotification(call: CallEvent)

    fun showMissedCallsNotification(context: Context, calls: List<CallEvent>)

    fun cancelNotificationType(type: NotificationEmitter.Type)
}
