package cz.dorvezo.softphone.notification

import cz.dorvezo.softphone.notification.channel.ChannelManager
import cz.dorvezo.softphone.notification.impl.NotificationEmitter

/**
 * The softphone's notifications, each posted under its own id on its channel.
 */
enum class NotificationType(val channelId: String) : NotificationEmitter.Type {
    CallIncoming(ChannelManager.INCOMING_CALLS),
    CallInProgress(ChannelManager.CALLS),
    CallIncomingAnsweredElsewhere(ChannelManager.CALLS),
    CallMissed(ChannelManager.MISSED_CALLS);

    /**
     * Ids run from 1: CallIncoming is 1 and CallMissed is 4. Reordering the constants changes the
     * ids.
     */
    override val id get() = ordinal + 1
}
