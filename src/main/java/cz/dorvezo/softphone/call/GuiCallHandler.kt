/*
 * Connects the SDK's call listeners to a CallNotifier while the service runs. The registry first
 * calls acquireDependencies, which builds the notifier from the notification, phone account and
 * call UI services. Then onServiceStarted registers one listener for new calls, state changes and
 * missed calls. The registration is disposed when the service stops, so events reach the notifier
 * only between start and stop.
 */
package cz.dorvezo.softphone.call

import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.libsoftphone.data.Call
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.telecom.PhoneAccountService

/**
 * Hands the SDK's new calls, call-state changes and missed calls to the [CallNotifier].
 */
class GuiCallHandler : ApplicationServices.ServiceImpl() {
    /**
     * Set in acquireDependencies; the listener's callbacks need that to have run before the
     * service starts.
     */
    private lateinit var callNotifier: CallNotifier

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        callNotifier = CallNotifier(
            resolver.getService(SoftphoneNotificationService::class.java),
            resolver.getService(PhoneAccountService::class.java),
            resolver.getService(CallUIService::class.java)
        )
    }

    override fun onServiceStarted() {
        disposeWhenStopped(Listeners.get().register(object : Listeners.OnNewCall, Listeners.OnCallStateChanged,
            Listeners.OnMissedCalls {
            override fun onNewCall(call: CallEvent) = callNotifier.onNewCall(call)

            override fun onCallStateChanged(call: CallEvent, state: Call.State) =
                callNotifier.notifyCallState(call, state)

            override fun onMissedCalls(calls: Array<CallEvent>) = callNotifier.notifyMissedCalls(calls)
        }))
    }
}
