package cz.dorvezo.softphone.util;

/**
 * Softphone GUI helpers.
 */
public final class Utils
{
	private Utils() {}

	/**
	 * Places a call to the number through the SDK with the set's dial action, from the account or,
	 * when null, the default one; the tag names the caller in the log.
	 */
	public static void performCallAction(String number, cz.dorvezo.libsoftphone.data.DialActionSet dialActionSet, String tag, String accountId)
	{
		new cz.dorvezo.ali.Log(Utils.class).info("%s: calling %s", tag, number);
		cz.dorvezo.libsoftphone.Instance.Calls.place(number, accountId, dialActionSet.getDefaultAction());
	}
}
