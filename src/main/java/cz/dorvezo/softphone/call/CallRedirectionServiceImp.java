/*
 * Intercepts calls placed through the system dialer as an Android call redirection service. When
 * the user has enabled this, it cancels the native call and re-dials the number through the app's
 * chosen dial action. The settings it reads live in a private preferences file that
 * updatePreferences fills from the app's settings once startup is Ready, so onPlaceCall can read
 * them even before the app has started. Every path in onPlaceCall ends in exactly one platform
 * decision, placeCallUnmodified or cancelCall. After a cancel, the app is raised to Ready and
 * re-dials, optionally after asking the user in a dialog.
 */
package cz.dorvezo.softphone.call;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Messenger;
import android.provider.Settings;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.call.GSMCallsService;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.support.SDKServices;
import cz.dorvezo.libsoftphone.telecom.TelecomUtil;
import cz.dorvezo.softphone.call.dialog.CallRedirectionDialog;
import cz.dorvezo.softphone.call.dialog.CallRedirectionDialogInterface;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.startup.Embryo;
import cz.dorvezo.startup.StartupLifecycle;

public class CallRedirectionServiceImp extends CallRedirectionService
{
	/**
	 * Name of the private preferences file written by updatePreferences and read by the helpers
	 * below. The catch key turns redirection on only when it holds "enabled", and the behavior key
	 * requests confirmation only when it holds "ask", both compared ignoring case.
	 */
	public static final String NEW_OUTGOING_CALL_RECEIVER_PREFERENCES = "NEW_OUTGOING_CALL_RECEIVER_PREFERENCES";
	public static final String CATCH_NEW_NATIVE_OUTGOING_CALL = "catchNewNativeOutgoingCall";
	public static final String CATCH_NEW_NATIVE_OUTGOING_CALL_ACTION = "catchNewNativeOutgoingCallAction";
	public static final String OUTGOING_CALL_BEHAVIOR = "outgoingCallBehavior";

	private static final Log LOG = new Log(CallRedirectionServiceImp.class);

	/**
	 * All three conditions must hold: telephony is available, the app holds the call redirection
	 * role, and it may draw overlays.
	 */
	private static boolean isAvailable(){
		if(!TelecomUtil.getTelephonyService().isAvailable()){
			return false;
		}
		if(!AndroidUtil.getContext().getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION)){
			return false;
		}

		return Settings.canDrawOverlays(AndroidUtil.getApplicationContext());
	}

	/**
	 * Does nothing before startup reaches Ready, so the file keeps its last values. When
	 * redirection is unavailable, resetOutgoingCallHandling runs before the copy, so whatever it
	 * changes is what gets stored; apply writes asynchronously.
	 */
	public static void updatePreferences(){
		if(!Embryo.getStartupHandler().getLifecycle().getCurrentState().isReady()){
			return;
		}
		if(!isAvailable()){
			SoftphoneGuiContext.instance().resetOutgoingCallHandling();
		}
		SharedPreferences sharedPreferences = Embryo.getApplicationCtx().getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, MODE_PRIVATE);
		sharedPreferences.edit()
				.putString(CATCH_NEW_NATIVE_OUTGOING_CALL, SoftphoneGuiContext.instance().catchNewNativeOutgoingCall.get())
				.putString(CATCH_NEW_NATIVE_OUTGOING_CALL_ACTION, SoftphoneGuiContext.instance().catchNewNativeOutgoingCallAction.get().id)
				.putString(OUTGOING_CALL_BEHAVIOR, SoftphoneGuiContext.instance().outgoingCallBehavior.get())
				.apply();
	}

	/**
	 * Checks run in this order: the ignore list, then the catch setting and availability, then
	 * system-managed integration, then the number and dial action. Any failing check lets the call
	 * through unchanged; for example, a URI with an empty number, or a stored action of OFF or
	 * GSM_CALL, keeps the native call.
	 */
	@Override
	public void onPlaceCall(Uri handle, PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse)
	{
		if (checkInIgnoreCall(handle) || !isCatchNativeOutgoingCallEnabled() || !isAvailable()) {
			placeCallUnmodified();
			return;
		}

		if(AndroidUtil.isSystemManagedCallIntegrationEnabled()){
			// With system managed call integration the call is not redirected
			placeCallUnmodified();
			return;
		}

		String number = getNumberFromUri(handle);
		DialAction dialAction = getApplicableDialAction();

		// Without a number or an applicable dial action the call is placed as it is
		if ((number == null) || (dialAction == null) || dialAction.equals(DialAction.GSM_CALL)) {
			placeCallUnmodified();
			return;
		}

		// The native call is cancelled before any dialog appears, so from here on the call exists
		// only if the app places it again.
		cancelCall();
		if (isRedirectConfirmationRequested()) {
			CallRedirectionDialog.showDialog(
				this,
				initialPhoneAccount,
				new CallRedirectionDialogInterface() {
					@Override
					public void onOptionSelected(boolean modify, Messenger onDestroyedCallback)
					{
						showProgress(true, onDestroyedCallback);
						// Requests the Ready lifecycle state before either branch dials.
						startApp();
						if (modify) {
							modifyCall(dialAction, number);
						} else {
							GSMCallsService gsmCallsService = SDKServices.get(GSMCallsService.class);
							// Declining re-places the original URI on the original account through
							// the GSM service, flagged to skip redirection, which
							// checkInIgnoreCall can later detect so the call is not caught again.
							GSMCallsService.GSMCall gsmCall = new GSMCallsService.GSMCall.Builder(handle).withAccount(initialPhoneAccount).shouldIgnoreRedirection(true).build();
							gsmCallsService.placeCall(gsmCall);
						}
						dismiss(onDestroyedCallback);
					}
				}
			);
		} else {
			// Show a dialog while the app starts up, then redirect
			if (!Embryo.getStartupHandler().getLifecycle().getCurrentState().isReady()) {
				// This dialog shows no choice: its onShowDialog starts the app, redirects and
				// dismisses itself as soon as it appears.
				CallRedirectionDialog.showDialog(
						this,
						null,
						new CallRedirectionDialogInterface() {
							@Override
							public void onShowDialog(Messenger onDestroyedCallback) {
								super.onShowDialog(onDestroyedCallback);

								startApp();
								modifyCall(dialAction, number);

								dismiss(onDestroyedCallback);
							}

							@Override
							public void onOptionSelected(boolean modify, Messenger onDestroyedCallback) {
								// Not used
							}
						}
				);
			} else {
				// The app is already Ready, so the call is redirected at once without any UI.
				modifyCall(dialAction, number);
			}
		}
	}

	/**
	 * Before Ready the ignore check is skipped and reports false, so a call placed during startup
	 * is never treated as one to ignore.
	 */
	private boolean checkInIgnoreCall(Uri uri)
	{
		if (!Embryo.getStartupHandler().getLifecycle().getCurrentState().isReady()) {
			return false;
		}

		return SDKServices.get(GSMCallsService.class).checkInIgnoreRedirection(this, uri);
	}

	private void modifyCall(DialAction dialAction, String number)
	{
		// The dial action set is built from the single stored action.
		Utils.performCallAction(
				number,
				DialActionSet.dialActionSetForDialAction(dialAction),
				"CallRedirectionServiceImp",
				null
		);
	}

	private String getNumberFromUri(Uri handle)
	{
		if (handle == null) {
			return null;
		}

		String scheme = handle.getScheme();
		// A non-tel scheme only logs a warning; its scheme-specific part is still used as the
		// number.
		if (!scheme.equals(PhoneAccount.SCHEME_TEL)) {
			LOG.warning("Received non-tel scheme: %s", handle.toString());
		}

		String number = handle.getSchemeSpecificPart(); // The "number" portion of the URI
		// An empty number yields null, which makes onPlaceCall place the call unmodified.
		if (number.isEmpty()) {
			return null;
		}

		return number;
	}

	private boolean isCatchNativeOutgoingCallEnabled()
	{
		Context context = AndroidUtil.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, MODE_PRIVATE);
		String catchOutgoingCall = sharedPreferences.getString(CATCH_NEW_NATIVE_OUTGOING_CALL, null);

		return (catchOutgoingCall != null) && catchOutgoingCall.equalsIgnoreCase("enabled");
	}

	private boolean isRedirectConfirmationRequested()
	{
		Context context = AndroidUtil.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, MODE_PRIVATE);
		String outgoingCallBehavior = sharedPreferences.getString(OUTGOING_CALL_BEHAVIOR, null);

		return (outgoingCallBehavior != null) && outgoingCallBehavior.equalsIgnoreCase("ask");
	}

	private DialAction getApplicableDialAction()
	{
		Context context = AndroidUtil.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(NEW_OUTGOING_CALL_RECEIVER_PREFERENCES, MODE_PRIVATE);
		String catchOutgoingCallAction = sharedPreferences.getString(CATCH_NEW_NATIVE_OUTGOING_CALL_ACTION, null);

		DialAction dialAction = DialAction.from(catchOutgoingCallAction);
		// OFF maps to null, so onPlaceCall treats it the same as having no action.
		if(DialAction.OFF.equals(dialAction)){
			return null;
		}

		return dialAction;
	}

	private void startApp()
	{
		// Asks startup to upgrade to Ready and names this service as the requesting component.
		Embryo.getStartupHandler().requireLifecycleUpgrade(
				StartupLifecycle.State.Ready,
				new ComponentName(this, getClass())
		);
	}
}
