// Stand-in for the softphone SDK's call redirection manager (transfers): the one redirection in
// progress, its source call and, once assigned, its target call.
package cz.dorvezo.libsoftphone.call;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

public class CallRedirectionManager
{
	private RedirectType mFlow;
	private RedirectState mState = RedirectState.Idle;
	private CallEvent mSource;
	private CallEvent mTarget;

	/** An established call can be transferred while no other redirection runs. */
	public RedirectCapabilities getRedirectCapabilities(CallEvent call)
	{
		boolean free = mState == RedirectState.Idle && Instance.Calls.getState(call) == Call.State.Established;
		return new RedirectCapabilities(free, free);
	}

	public RedirectState getState() { return mState; }

	public RedirectType getCurrentRedirectFlow() { return mFlow; }

	public boolean isAttendedTransferSource(CallEvent call)
	{
		return mFlow == RedirectType.AttendedTransfer && call == mSource;
	}

	public boolean isAttendedTransferTarget(CallEvent call)
	{
		return mFlow == RedirectType.AttendedTransfer && call == mTarget;
	}

	/** Starts redirecting the source call; its target is assigned next. */
	public void start(RedirectType type, CallEvent source)
	{
		mFlow = type;
		mSource = source;
		mTarget = null;
		mState = RedirectState.SourceAssigned;
	}

	public void assignTarget(CallEvent target)
	{
		mTarget = target;
		mState = RedirectState.TargetAssigned;
	}
}
