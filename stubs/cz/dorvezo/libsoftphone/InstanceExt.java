// Stand-in for the softphone SDK's instance extensions: which calls are on hold, by either side.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.HashSet;
import java.util.Set;

public final class InstanceExt
{
	private InstanceExt() {}

	public static final class Calls
	{
		final Set<Long> mHeld = new HashSet<>();

		public static boolean isLocallyOrRemotelyHeld(CallEvent call)
		{
			return SDKServices.get(Calls.class).mHeld.contains(call.getEventId());
		}

		public static void setHeld(CallEvent call, boolean locally, boolean remotely)
		{
			Set<Long> held = SDKServices.get(Calls.class).mHeld;
			if (locally || remotely) {
				held.add(call.getEventId());
			} else {
				held.remove(call.getEventId());
			}
		}
	}
}
