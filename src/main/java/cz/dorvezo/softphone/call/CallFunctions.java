/*
 * Builds, for one call event and its state, the set of flags that tells the call screen which
 * controls to show, through the static getFunctions entry point. A single call goes through a
 * switch on its state whose cases fall through, so an established call gets its own transfer,
 * hold, conference and CRM flags plus every flag of a dialing call. A grouped call gets one fixed
 * set of flags driven by hold state and account capabilities. Each call returns a fresh instance,
 * and single-call states with no controls return null.
 */
package cz.dorvezo.softphone.call;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.InstanceExt;
import cz.dorvezo.libsoftphone.call.CallRedirectionManager;
import cz.dorvezo.libsoftphone.call.RedirectCapabilities;
import cz.dorvezo.libsoftphone.call.RedirectState;
import cz.dorvezo.libsoftphone.call.RedirectType;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.util.CallUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.startup.Embryo;

/**
 * Stores which button should be visible for <code>call</code>
 */
public class CallFunctions
{
	public static final Log LOG = new Log(CallFunctions.class);

	public boolean retry;
	public boolean speaker;
	public boolean hold;
	public boolean mute;
	public boolean record;
	public boolean transfer;
	public boolean answer;
	public boolean answer_video;
	public boolean hangup;
	public boolean close;
	public boolean reject;
	public boolean video;
	public boolean fullScreenVideo;
	public ConferenceMode conferenceMode;
	public boolean forward;
	public ControlState keypad;
	public boolean main;
	public boolean commands;
	public boolean ignore;
	public boolean switchButton;
	public boolean volume;
	public boolean crm;
	public boolean attTransfer;
	public boolean performAttTransfer;

	/**
	 * Only keypad and conferenceMode need explicit defaults; every boolean starts false, so each
	 * state sets just the controls it shows.
	 */
	public CallFunctions()
	{
		keypad = ControlState.GONE;
		conferenceMode = ConferenceMode.NONE;
	}

	/**
	 * When isGroup is true the group rules apply and state is ignored; otherwise the result can be
	 * null, so callers must check it.
	 */
	public static CallFunctions getFunctions(CallEvent event, Call.State state, boolean isGroup)
	{
		if (isGroup) {
			return getGroupStateFunctions(event);
		} else {
			return getCallStateFunctions(event, state);
		}
	}

	private static CallFunctions getCallStateFunctions(CallEvent event, Call.State state)
	{
		CallFunctions functions = new CallFunctions();
		boolean isVideoCall = CallUtil.shouldShowVideoControls(event);
		boolean hasVideoIncoming  = Instance.Calls.isVideoAvailable(event).incoming;
		// A hold on either side hides the speaker and greys out the keypad in the cases below.
		boolean onHold      = InstanceExt.Calls.isLocallyOrRemotelyHeld(event);
		// Gates both transfer flags, so an account without full call control never shows transfer
		// even when the redirection manager allows it.
		boolean canUseMore  = CallUtil.isFullCallControl(event.getAccountId());
		SoftphoneGuiContext ctx = SoftphoneGuiContext.instance();

		functions.volume = true;
		switch (state) {
			case Established:
				RedirectCapabilities cap = Embryo.getService(CallRedirectionManager.class).getRedirectCapabilities(event);
				RedirectState redirectState = Embryo.getService(CallRedirectionManager.class).getState();
				functions.transfer = canUseMore && cap.canBlindTransfer();
				functions.attTransfer = canUseMore && cap.canAttendedTransfer();
				// True only while an attended transfer has a target assigned and this call is its
				// source or its target, which is the point where the transfer can be completed.
				functions.performAttTransfer = Embryo.getService(CallRedirectionManager.class).getCurrentRedirectFlow() == RedirectType.AttendedTransfer
						&& redirectState == RedirectState.TargetAssigned
						&& (Embryo.getService(CallRedirectionManager.class).isAttendedTransferSource(event)
						|| Embryo.getService(CallRedirectionManager.class).isAttendedTransferTarget(event));
				functions.hold			= true;
				// With conferences allowed for the account, ADD is chosen when the list of
				// alternative conferences is empty and JOIN when it has at least one entry;
				// otherwise NONE.
				functions.conferenceMode =  CallUtil.isConferenceAllowed(event.getAccountId())
						? CallUtil.getAlternativeConferences(event).isEmpty() ? ConferenceMode.ADD : ConferenceMode.JOIN
						: ConferenceMode.NONE;
				functions.fullScreenVideo = hasVideoIncoming;
				functions.crm = CallUtil.isCrmInfoAvailable(event);
				// fall through
			case Trying:
			case Ringing:
				functions.main			= true;
				functions.mute			= true;
				functions.speaker		= !onHold;
				functions.video			= isVideoCall;
				functions.record = !ctx.recordingDisabled.get();
				functions.keypad = onHold ? ControlState.DISABLED : ControlState.ENABLED;
				functions.hangup		= true;
				break;

			case Busy:
			case Error:
			case Unauthorized:
				functions.retry = true;
				// fall through
			case IncomingForwarded:
			case Terminated:
				functions.main			= true;
				functions.close			= true;
				break;

			// IncomingTrying has no statements of its own, so it gets exactly the IncomingRinging
			// set, including ignore.
			case IncomingTrying:

			case IncomingRinging:
				functions.ignore = true;
				// fall through
			case IncomingIgnored:
				functions.main = true;
				functions.mute			= true;
				functions.speaker		= !onHold;
				functions.video			= isVideoCall;
				functions.answer_video	= isVideoCall && Instance.Calls.offersIncomingVideo(event);
				functions.answer		= true;
				functions.reject		= true;
				functions.forward		= ctx.adhocForwarding.get();
				break;

			case IncomingAnswered:
				functions.speaker		= !onHold;
				functions.hangup		= true;
				functions.main = true;
				break;

			// States not listed, such as IncomingAnsweredElsewhere, reach this branch and give
			// null rather than an empty set.
			default:
				LOG.debug("No CallFunctions available for the call state: %s", state);
				return null;
		}

		// Shown only when hangup is shown and more than one group has a non-terminal call. For
		// example, with two live groups an Established call gets true, but a Terminated call gets
		// false because its hangup stays false.
		functions.switchButton = CallUtil.getGroupsWithNonTerminalCallsCount() > 1 && functions.hangup;
		return functions;
	}

	/**
	 * For a conference, the hold state comes from whether the conference is active; otherwise it
	 * comes from the call's own local or remote hold. Blind transfer and close are always off and
	 * video is never offered.
	 */
	private static CallFunctions getGroupStateFunctions(CallEvent event)
	{
		CallFunctions functions = new CallFunctions();
		SoftphoneGuiContext ctx = SoftphoneGuiContext.instance();
		boolean  onHold;
		if (CallUtil.isConference(event)) {
			onHold = !CallUtil.isActiveConference(Instance.Calls.Conferences.get(event));
		} else {
			onHold = InstanceExt.Calls.isLocallyOrRemotelyHeld(event);
		}
		boolean canUseMore  = CallUtil.isFullCallControl(event.getAccountId());
		RedirectCapabilities cap = Embryo.getService(CallRedirectionManager.class).getRedirectCapabilities(event);

		functions.main = true;
		functions.mute = true;
		functions.speaker = !onHold;
		functions.video = false;
		functions.keypad = onHold ? ControlState.DISABLED : ControlState.ENABLED;

		functions.volume = true;
		functions.hold = true;

		functions.record = !ctx.recordingDisabled.get();
		functions.conferenceMode = CallUtil.isConferenceAllowed(event.getAccountId()) ? ConferenceMode.CONFERENCE : ConferenceMode.NONE;
		functions.transfer = false;
		functions.attTransfer = canUseMore && cap.canAttendedTransfer();
		functions.close = false;
		functions.hangup = true;
		// Unlike the single-call path, this does not test hangup.
		functions.switchButton = CallUtil.getGroupsWithNonTerminalCallsCount() > 1;
		// Here CRM also requires full call control, unlike the single-call path.
		functions.crm = CallUtil.isCrmInfoAvailable(event) && canUseMore;

		return functions;
	}

	/**
	 * Button control state
	 * <p>
	 * <b>ENABLED</b> to make the buttons appear clickable<br>
	 * <b>DISABLED</b> to make them appear GRAYED out<br>
	 * <b>GONE</b> to make them disappear
	 * <p>
	 */
	public enum ControlState
	{
		ENABLED,
		DISABLED,
		GONE
	}

	/**
	 * CONFERENCE is used only for groups, JOIN and ADD only for established single calls, and NONE
	 * otherwise.
	 */
	public enum ConferenceMode
	{
		CONFERENCE,
		JOIN,
		ADD,
		NONE,
	}
}
