// Stand-in for the softphone SDK's call data: the states a call goes through.
package cz.dorvezo.libsoftphone.data;

public class Call
{
	public enum State
	{
		Trying(false),
		Ringing(false),
		Established(false),
		Busy(true),
		Error(true),
		Unauthorized(true),
		Terminated(true),
		IncomingTrying(false),
		IncomingRinging(false),
		IncomingIgnored(false),
		IncomingAnswered(false),
		IncomingAnsweredElsewhere(true),
		IncomingForwarded(true),
		IncomingRejected(true),
		IncomingMissed(true);

		private final boolean mTerminal;

		State(boolean terminal) { mTerminal = terminal; }

		public boolean isTerminal() { return mTerminal; }
	}
}
