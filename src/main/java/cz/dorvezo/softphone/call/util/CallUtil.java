package cz.dorvezo.softphone.call.util;

import android.provider.Settings;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.InstanceExt;
import cz.dorvezo.libsoftphone.data.Account;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.startup.Embryo;
import cz.dorvezo.util.Types;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Checks on the SDK's calls and accounts that the call screens rest on.
 */
public final class CallUtil
{
	private CallUtil() {}

	/** Android lets an app in the background start the call screen only if it may draw over other apps. */
	public static boolean shouldShowCallScreen()
	{
		// Read on every call, because the user can change this permission in system settings.
		return Settings.canDrawOverlays(Embryo.getApplicationCtx());
	}

	/** Transfers and the other advanced controls need an account setting "fullCallControl". */
	public static boolean isFullCallControl(String accountId)
	{
		return Types.toBool(accountSetting(accountId, "fullCallControl"), false);
	}

	public static boolean isConferenceAllowed(String accountId)
	{
		return Types.toBool(accountSetting(accountId, "conference"), false);
	}

	/** CRM info exists for calls of an account with a CRM address. */
	public static boolean isCrmInfoAvailable(CallEvent event)
	{
		// An unknown account reads as having no CRM address.
		return !accountSetting(event.getAccountId(), "crmUrl").isEmpty();
	}

	public static boolean shouldShowVideoControls(CallEvent event)
	{
		Instance.Calls.VideoAvailability video = Instance.Calls.isVideoAvailable(event);
		// Video in either direction is enough to show the controls.
		return video.incoming || video.outgoing;
	}

	public static boolean isConference(CallEvent event)
	{
		return Instance.Calls.Conferences.get(event) != null;
	}

	/** A conference is active while one of its live calls is not on hold. */
	public static boolean isActiveConference(String conference)
	{
		// Terminal calls are not counted. A conference whose live calls are all held is not
		// active.
		return liveCalls().anyMatch(call -> conference.equals(Instance.Calls.Conferences.get(call))
				&& !InstanceExt.Calls.isLocallyOrRemotelyHeld(call));
	}

	/** The other groups with live calls that the call could be joined with. */
	public static Set<Object> getAlternativeConferences(CallEvent event)
	{
		Object own = group(event);
		// Calls A and B in one conference plus a lone call C give A one group: C's event id. The
		// set is empty when the call's group is the only one.
		return liveCalls().map(CallUtil::group).filter(group -> !group.equals(own)).collect(Collectors.toSet());
	}

	public static int getGroupsWithNonTerminalCallsCount()
	{
		// Example: two calls in one conference plus one lone call count as 2.
		return (int) liveCalls().map(CallUtil::group).distinct().count();
	}

	private static Stream<CallEvent> liveCalls()
	{
		// Calls in a terminal state are left out of every check above.
		return Instance.Calls.list().stream().filter(call -> !Instance.Calls.getState(call).isTerminal());
	}

	/** A call's group: its conference, or the call alone. */
	private static Object group(CallEvent call)
	{
		String conference = Instance.Calls.Conferences.get(call);
		// Conference ids and event ids share one set, so a lone call still counts as its own
		// group.
		return conference != null ? conference : call.getEventId();
	}

	private static String accountSetting(String accountId, String key)
	{
		Account account = Instance.Registration.getAccount(accountId);
		// An unknown account id yields "" for every key.
		return account == null ? "" : account.getString(key);
	}

	/** Ends every SIP call that is not over yet. */
	public static void terminateAllSipCalls(String reason)
	{
		new Log(CallUtil.class).info("Terminating all SIP calls: " + reason);
		// Only calls that are not yet terminal are set to Terminated.
		liveCalls().forEach(call -> Instance.Calls.setState(call, Call.State.Terminated));
	}
}
