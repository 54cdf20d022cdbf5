/*
 * Creates the three notification channels when the service is constructed, so that notifications
 * posted later on these ids find their channel. CommonNotificationServiceImpl resolves this
 * service before it posts anything for that reason.
 */
package cz.dorvezo.softphone.notification.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.startup.ApplicationServices

/**
 * Creates the notification channels that the softphone's notifications are posted on.
 */
class ChannelManager(private val context: Context) : ApplicationServices.Service {
    /**
     * Creating a channel that already exists only updates its name; the importance given here
     * takes effect only when the channel is first created.
     */
    init {
        context.getSystemService(NotificationManager::class.java).createNotificationChannels(listOf(
            channel(INCOMING_CALLS, R.string.channel_incoming_calls, NotificationManager.IMPORTANCE_HIGH),
            channel(CALLS, R.string.channel_calls, NotificationManager.IMPORTANCE_LOW),
            channel(MISSED_CALLS, R.string.channel_missed_calls, NotificationManager.IMPORTANCE_DEFAULT)
        ))
    }

    private fun channel(id: String, name: Int, importance: Int) =
        NotificationChannel(id, context.getString(name), importance)

    companion object {
        const val INCOMING_CALLS = "incoming_calls"
        const val CALLS = "calls"
        const val MISSED_CALLS = "missed_calls"
    }
}
