// Stand-in for the softphone SDK's telecom helpers: whether the device can place native calls.
package cz.dorvezo.libsoftphone.telecom;

import android.content.pm.PackageManager;

import cz.dorvezo.libsoftphone.support.SDKServices;

public final class TelecomUtil
{
	public static class TelephonyService
	{
		public boolean isAvailable()
		{
			return SDKServices.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		}
	}

	private TelecomUtil() {}

	public static TelephonyService getTelephonyService() { return SDKServices.get(TelephonyService.class); }
}
