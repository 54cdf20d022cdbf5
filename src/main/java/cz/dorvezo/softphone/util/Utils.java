package cz.dorvezo.softphone.util;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.theme.Theme;

import java.util.List;

/**
 * Softphone GUI helpers.
 */
public final class Utils
{
	private Utils() {}

	/** The status colour of a registration state; two colours to blink between while registering. */
	public static List<Integer> getRegistrationStateColorArray(RegistrationState state)
	{
		int registered = Theme.getColorInt("@registration_registered");
		int notRegistered = Theme.getColorInt("@registration_not_registered");
		switch (state) {
			case Registered: return List.of(registered);
			// Blink order: the not-registered colour first, then the registered one.
			case Registering: return List.of(notRegistered, registered);
			case Error: return List.of(Theme.getColorInt("@registration_error"));
			// Every other state shows the not-registered colour.
			default: return List.of(notRegistered);
		}
	}

	/** The app is in the background while none of its activities is started. */
	public static boolean isAppInBackground()
	{
		// An empty list of started activities counts as background.
		return Activity.getActivityList().get().getActive().isEmpty();
	}

	/**
	 * Places a call to the number through the SDK with the set's dial action, from the account or,
	 * when null, the default one; the tag names the caller in the log.
	 */
	public static void performCallAction(String number, DialActionSet dialActionSet, String tag, String accountId)
	{
		new Log(Utils.class).info("%s: calling %s", tag, number);
		// Only the set's default action is used.
		Instance.Calls.place(number, accountId, dialActionSet.getDefaultAction());
	}
}
