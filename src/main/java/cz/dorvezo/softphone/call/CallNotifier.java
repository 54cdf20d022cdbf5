package cz.dorvezo.softphone.call;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.permission.AppOpsManagerUtil;
import cz.dorvezo.libsoftphone.support.lifecycle.list.ActivityList;
import cz.dorvezo.softphone.call.util.CallUtil;
import cz.dorvezo.softphone.notification.NotificationType;
import cz.dorvezo.softphone.notification.SoftphoneNotificationService;
import cz.dorvezo.softphone.notification.impl.NotificationEmitter;
import cz.dorvezo.softphone.overlay.BlankOverlayActivity;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.startup.ApplicationServices;
import cz.dorvezo.startup.Embryo;
import cz.dorvezo.telecom.PhoneAccountService;
import cz.dorvezo.util.Types;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Interprets call states to decide whether to show notifications or bring the call UI
 * to the foreground.
 */
public class CallNotifier extends ApplicationServices.ServiceImpl
{
	private static final Log LOG = new Log(CallNotifier.class);

	private final CallUIService mCallUIService;
	private final Api23 mAPI;

	public CallNotifier(
			SoftphoneNotificationService notificationHandler,
			PhoneAccountService phoneAccountService,
			CallUIService callUIService)
	{
		mCallUIService = callUIService;

		// Newest applicable API variant wins: R uses Api30, P through Q uses Api28, older releases
		// use Api23.
		mAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				? new Api30(notificationHandler,phoneAccountService,callUIService)
				: Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
					? new Api28(notificationHandler,phoneAccountService,callUIService)
					: new Api23(notificationHandler,phoneAccountService,callUIService);
	}

	/**
	 * Just announce that a new call exist and let API decide if a call UI should get to the foreground or just
	 * show a notification
	 */
	public void onNewCall(CallEvent call)
	{
		Context ctx = Embryo.getApplicationCtx();
		// Other direction values are ignored.
		switch (call.getDirection()) {
			case CallEvent.DIRECTION_INCOMING:
				// A missing notifyUser transient defaults to true, so incoming calls notify unless
				// explicitly suppressed.
				if (Types.toBool(call.transients.get("notifyUser"), true)) {
					mAPI.onNewIncomingCall(ctx, call);
				}
				break;
			case CallEvent.DIRECTION_OUTGOING:
				// Outgoing calls always open the call activity regardless of API level or
				// background state.
				mCallUIService.startCallActivity(ctx);
				break;
		}
	}

	public void notifyMissedCalls(CallEvent[] calls)
	{
		mAPI.notifyMissedCalls(Embryo.getApplicationCtx(), Arrays.asList(calls));
	}

	public void notifyCallState(CallEvent call, Call.State state)
	{
		mAPI.notifyCallState(call,state);
	}

	public void cancelNotification(NotificationEmitter.Type notificationType)
	{
		mAPI.cancelNotification(notificationType);
	}

	/**
	 * Base behaviour: shows the app call UI unless the system call UI is used.
	 */
	private static class Api23
	{
		protected final SoftphoneNotificationService mNotificationHandler;
		protected final PhoneAccountService mPhoneAccountService;
		protected final CallUIService mCallUIService;

		public Api23(SoftphoneNotificationService notificationHandler,
					 PhoneAccountService phoneAccountService,
					 CallUIService callUIService)
		{
			mNotificationHandler = notificationHandler;
			mPhoneAccountService = phoneAccountService;
			mCallUIService = callUIService;
		}

		public void onNewIncomingCall(Context ctx, CallEvent call)
		{
			// System Call UI Service should appear automatically
			if (mPhoneAccountService.shouldUseSystemCallUI()) {
				LOG.debug("Not showing app call UI, system call UI should appear automatically.");
				return;
			}

			if (shouldShowCallScreen()) {
				mCallUIService.startCallActivity(ctx);
			}
		}

		public void notifyCallState(CallEvent call, Call.State state)
		{
			switch (state) {
				case IncomingRinging:
					// put incoming call notification
					if (shouldShowRingingCallNotification()) {
						mNotificationHandler.showRingingCallNotification(call);
						break;
					}
					mNotificationHandler.showCallInProgressNotification(call, state);
					break;

				case Established:	// from all channels
					// remove incoming notification
					mNotificationHandler.cancelNotificationType(NotificationType.CallIncoming);
					mNotificationHandler.showCallInProgressNotification(call, state);
					break;

				case IncomingAnsweredElsewhere:
					mNotificationHandler.cancelNotificationType(NotificationType.CallIncoming);
					mNotificationHandler.showCallAnsweredElseWhereNotification(call);
					break;

				default:
					// Terminal states clear all call notifications instead of showing one;
					// non-terminal states not listed above show the in-progress notification.
					if(state.isTerminal()) {
						// remove the in-call notification after terminal state
						mNotificationHandler.cancelNotificationType(NotificationType.CallInProgress);
						// In the case of the immediate call decline there is no incoming call notification
						// appearing but in case of the ringtone, the notification can be visible
						mNotificationHandler.cancelNotificationType(NotificationType.CallIncoming);
						// Cancelling every type is harmless when one was never shown.
						mNotificationHandler.cancelNotificationType(NotificationType.CallIncomingAnsweredElsewhere);
						break;
					}
					mNotificationHandler.showCallInProgressNotification(call, state);
					break;
			}

		}

		public boolean shouldShowCallScreen()
		{
			return !mPhoneAccountService.shouldUseSystemCallUI();
		}

		public boolean shouldShowRingingCallNotification()
		{
			return false;
		}

		protected boolean isAppInBackground()
		{
			return Utils.isAppInBackground();
		}

		public void notifyMissedCalls(Context ctx, List<CallEvent> calls)
		{
			mNotificationHandler.showMissedCallsNotification(ctx, calls);
		}

		public void cancelNotification(NotificationEmitter.Type notificationType)
		{
			mNotificationHandler.cancelNotificationType(notificationType);
		}
	}

	/**
	 * <p>
	 * Rules on <code>API28</code>:
	 * <ul>
	 *     <li>While we are in the background, MUST NOT go to the foreground. Use notification.</li>
	 * </ul>
	 */
	private static class Api28 extends Api23
	{
		public Api28(SoftphoneNotificationService notificationHandler,
					 PhoneAccountService phoneAccountService,
					 CallUIService callUIService)
		{
			super(notificationHandler, phoneAccountService, callUIService);
		}

		@Override
		public boolean shouldShowCallScreen()
		{
			// In the background the call screen is shown only if CallUtil allows it; otherwise a
			// notification is used.
			return super.shouldShowCallScreen() && (!isAppInBackground() || CallUtil.shouldShowCallScreen());
		}

		@Override
		public boolean shouldShowRingingCallNotification()
		{
			// The ringing notification is the substitute when the call screen is suppressed in the
			// background without system call UI.
			return isAppInBackground()
					&& !mPhoneAccountService.shouldUseSystemCallUI() && !shouldShowCallScreen();
		}

		/**
		 * <p>
		 * Shows the missed calls notification unless the system managed call UI handles calls.
		 */
		@Override
		public void notifyMissedCalls(Context ctx, List<CallEvent> calls)
		{
			// Both system managed integration and system call UI must be in effect for the missed
			// calls notification to be skipped.
			if (AndroidUtil.isSystemManagedCallIntegrationEnabled()
					&& mPhoneAccountService.shouldUseSystemCallUI()) {
				return;
			}
			mNotificationHandler.showMissedCallsNotification(ctx, calls);
		}
	}

	/**
	 * <p>Rules on <code>API30</code>:
	 * <ul>
	 *     <li>Rules from {@link Api28}, plus {@link BlankOverlayActivity} is started for incoming calls
	 *     when call integration requires it</li>
	 * </ul>
	 */
	private static class Api30 extends Api28
	{

		public Api30(SoftphoneNotificationService notificationHandler,
					 PhoneAccountService phoneAccountService,
					 CallUIService callUIService)
		{
			super(notificationHandler, phoneAccountService, callUIService);
		}

		@Override
		public void onNewIncomingCall(Context ctx, CallEvent call)
		{
			// The overlay starts when system managed integration is on, or when call integration
			// is on, microphone app-op is not allowed and the screen is unlocked.
			if (AndroidUtil.isSystemManagedCallIntegrationEnabled() ||
					(AndroidUtil.isCallIntegrationEnabled() &&
							AppOpsManagerUtil.checkOpNoThrow(ctx, AppOpsManager.OPSTR_RECORD_AUDIO)
									!= AppOpsManagerUtil.OpMode.Allowed
						&& !ContextCompat.getSystemService(ctx, KeyguardManager.class).isKeyguardLocked())) {
				BlankOverlayActivity.start(ctx);
			}
			// The base behaviour still runs after the overlay, so the call screen logic applies
			// either way.
			super.onNewIncomingCall(ctx, call);
		}

		@Override
		public boolean isAppInBackground()
		{
			if (super.isAppInBackground()){
				return true;
			}

			// The app also counts as being in the background when only BlankOverlayActivity instances exist
			ActivityList activityList = Activity.getActivityList().get();
			// With no activities at all, allMatch is true and the app counts as in the background.
			return Stream.concat(activityList.getActive().stream(), activityList.getInactive().stream())
					.allMatch(BlankOverlayActivity.class::isInstance);
		}
	}
}
