package cz.dorvezo.app;

import cz.dorvezo.libsoftphone.support.SDKServices;
import cz.dorvezo.libsoftphone.support.lifecycle.list.ActivityList;

import java.util.function.Supplier;

/**
 * The app's activities as the SDK keeps them.
 */
public final class Activity
{
	/**
	 * Only static helpers; no instances are made.
	 */
	private Activity() {}

	public static Supplier<ActivityList> getActivityList()
	{
		// The lookup runs on each get(), not when the supplier is made.
		return () -> SDKServices.get(ActivityList.class);
	}
}
