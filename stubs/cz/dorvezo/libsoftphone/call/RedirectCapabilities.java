// Stand-in for the softphone SDK's redirections that a call allows.
package cz.dorvezo.libsoftphone.call;

public class RedirectCapabilities
{
	private final boolean mBlindTransfer;
	private final boolean mAttendedTransfer;

	public RedirectCapabilities(boolean blindTransfer, boolean attendedTransfer)
	{
		mBlindTransfer = blindTransfer;
		mAttendedTransfer = attendedTransfer;
	}

	public boolean canBlindTransfer() { return mBlindTransfer; }

	public boolean canAttendedTransfer() { return mAttendedTransfer; }
}
