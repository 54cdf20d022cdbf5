package cz.dorvezo.softphone.util;

import cz.dorvezo.app.Activity;

/**
 * Softphone GUI helpers.
 */
public final class Utils
{
	private Utils() {}

	/** The app is in the background while none of its activities is started. */
	public static boolean isAppInBackground()
	{
		return Activity.getActivityList().get().getActive().isEmpty();
	}
}
