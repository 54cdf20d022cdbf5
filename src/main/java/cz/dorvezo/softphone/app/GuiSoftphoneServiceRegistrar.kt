/*
 * Binds the softphone app's service types to their implementations, on top of the bindings the
 * base GUI registrar makes. Each invoke<T> pairs a type with a block that builds its
 * implementation. Two lazy holders let one object serve several types: the common notification
 * implementation and the call activity lifecycle implementation. The native call log provider is
 * bound only when the context reports it as available.
 */
package cz.dorvezo.softphone.app

import android.content.Context
import cz.dorvezo.app.GuiServiceRegistrar
import cz.dorvezo.deeplink.ActivityRouterService
import cz.dorvezo.deeplink.DeeplinkDispatcherService
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.font.FontService
import cz.dorvezo.lifecycle.ResetService
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.notification.NotificationsChannelsService
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.push.PushService
import cz.dorvezo.softphone.call.CallActivityLifecycleService
import cz.dorvezo.softphone.call.CallActivityLifecycleServiceImpl
import cz.dorvezo.softphone.call.CallActivityLifecycleServiceNotifier
import cz.dorvezo.softphone.call.CallUIService
import cz.dorvezo.softphone.call.CallUIServiceImpl
import cz.dorvezo.softphone.call.GuiCallHandler
import cz.dorvezo.softphone.call.NativeCallLogProvider
import cz.dorvezo.softphone.call.TogetherStateService
import cz.dorvezo.softphone.chime.notification.ChimeNotificationService
import cz.dorvezo.softphone.message.handler.MessageHandler
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.softphone.notification.channel.ChannelManager
import cz.dorvezo.softphone.notification.impl.CommonNotificationServiceImpl
import cz.dorvezo.softphone.overlay.InCallOverlayService
import cz.dorvezo.softphone.provisioning.GuiSoftphoneProvisioningServiceImpl
import cz.dorvezo.softphone.push.GoogleServicesJsonChangeDetector
import cz.dorvezo.softphone.push.PushHandlerOwner
import cz.dorvezo.softphone.push.PushTokenChangeNotifier
import cz.dorvezo.softphone.util.RecordingPlayer
import cz.dorvezo.startup.ServiceRegistrar
import cz.dorvezo.telecom.PhoneAccountService
import cz.dorvezo.wizard.WizardFragmentService

/**
 * Declared open so a subclass can override registerServices, call this version and then add its
 * own bindings.
 */
open class GuiSoftphoneServiceRegistrar() : GuiServiceRegistrar() {
    override fun registerServices(context: Context, serviceBundle: ServiceRegistrar.ServiceBundle) {
        // The base registrar's bindings are made first, before the softphone-specific ones below.
        super.registerServices(context, serviceBundle)
        with(serviceBundle) {
            invoke<PushService> { SoftphonePushService() }
            invoke<GoogleServicesJsonChangeDetector> { GoogleServicesJsonChangeDetector() }
            invoke<PushTokenChangeNotifier> { GuiSoftphonePushTokenChangeNotifier() }
            invoke<PushHandlerOwner> { PushHandlerOwner() }
            invoke<SDKListenersService> { SDKListenersService() }
            invoke<PreferenceKeyService> { SoftphonePreferenceKeyService() }
            invoke<PhoneAccountService> { SoftphonePhoneAccountService() }
            invoke<ActivityRouterService> { GuiSoftphoneActivityRouterService() }
            // The block captures the context passed to registerServices and builds ChannelManager
            // with it.
            invoke<ChannelManager> { ChannelManager(context) }
            // one shared instance backs all three notification services
            val commonNotificationService = lazy { CommonNotificationServiceImpl() }
            // The lazy builds CommonNotificationServiceImpl on the first .value read, whichever of
            // these three blocks runs first, and every later read returns that same object.
            invoke<SoftphoneNotificationService> { commonNotificationService.value }
            invoke<ChimeNotificationService> { commonNotificationService.value }
            invoke<GuiNotificationService> { commonNotificationService.value }

            invoke<NotificationsChannelsService> { NotificationsChannelsService() }
            invoke<GuiCallHandler> { GuiCallHandler() }

            invoke<MessageHandler> {
                MessageHandler()
            }
            invoke<InCallOverlayService> { InCallOverlayService() }
            invoke<RecordingPlayer> { RecordingPlayer() }
            invoke<TogetherStateService> { TogetherStateService() }
            // The check runs once, while services are registered; if it returns false, this
            // registrar makes no NativeCallLogProvider binding at all.
            if (NativeCallLogProvider.isAvailable(context)) {
                invoke<NativeCallLogProvider> { NativeCallLogProvider() }
            }
            invoke<WizardFragmentService> { SoftphoneWizardFragmentService() }
            invoke<DeeplinkDispatcherService> { DeeplinkDispatcherService() }
            invoke<FontService> { FontService() }
            invoke<DeeplinkService> { DeeplinkService() }
            invoke<ResetService> { ResetService() }
            invoke<ProvisioningService> { GuiSoftphoneProvisioningServiceImpl() }
            // This follows the notification pattern: the lifecycle service and its notifier share
            // one CallActivityLifecycleServiceImpl, so calls made through the notifier reach the
            // object the service type exposes.
            val serviceImpl = lazy { CallActivityLifecycleServiceImpl() }
            invoke<CallActivityLifecycleService> { serviceImpl.value }
            invoke<CallActivityLifecycleServiceNotifier> { serviceImpl.value }
            // CallUIServiceImpl is built directly in its block, with no shared holder.
            invoke<CallUIService> { CallUIServiceImpl() }
        }
    }
}
