package cz.dorvezo.softphone.call.util;

/**
 * Checks on the SDK's calls and accounts that the call screens rest on.
 */
public final class CallUtil
{
	private CallUtil() {}

	/** Ends every SIP call that is not over yet. */
	public static void terminateAllSipCalls(String reason)
	{
		new cz.dorvezo.ali.Log(CallUtil.class).info("Terminating all SIP calls: " + reason);
		for (cz.dorvezo.libsoftphone.event.CallEvent call : cz.dorvezo.libsoftphone.Instance.Calls.list()) {
			if (!cz.dorvezo.libsoftphone.Instance.Calls.getState(call).isTerminal()) {
				cz.dorvezo.libsoftphone.Instance.Calls.setState(call, cz.dorvezo.libsoftphone.data.Call.State.Terminated);
			}
		}
	}
}
