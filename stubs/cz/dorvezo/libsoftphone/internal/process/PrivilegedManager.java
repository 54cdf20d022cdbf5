// Stand-in for the softphone SDK's privileged manager: keeps the restart listeners of the backing
// service and counts the settle notifications it receives. The SDK fires the restart event; here a
// test does, through fireBackingServiceStartedAfterRestart.
package cz.dorvezo.libsoftphone.internal.process;

import cz.dorvezo.commons.Disposable;
import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.ArrayList;
import java.util.List;

public class PrivilegedManager
{
	private final List<Runnable> mRestartListeners = new ArrayList<>();
	private int mSettledNotifications;

	public static PrivilegedManager getInstance()
	{
		return SDKServices.get(PrivilegedManager.class);
	}

	public Disposable registerOnBackingServiceStartedAfterRestart(Runnable listener)
	{
		mRestartListeners.add(listener);
		return Disposable.fromRunnable(() -> mRestartListeners.remove(listener));
	}

	public void fireBackingServiceStartedAfterRestart()
	{
		for (Runnable listener : new ArrayList<>(mRestartListeners)) {
			listener.run();
		}
	}

	public void notifyProcessSettledAfterRestart()
	{
		mSettledNotifications++;
	}

	public int getSettledNotifications()
	{
		return mSettledNotifications;
	}
}
