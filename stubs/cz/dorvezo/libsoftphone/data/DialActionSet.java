// Stand-in for the softphone SDK's set of dial actions offered for a number.
package cz.dorvezo.libsoftphone.data;

public class DialActionSet
{
	private final DialAction mDefaultAction;

	private DialActionSet(DialAction defaultAction) { mDefaultAction = defaultAction; }

	public static DialActionSet dialActionSetForDialAction(DialAction dialAction)
	{
		return new DialActionSet(dialAction);
	}

	public DialAction getDefaultAction() { return mDefaultAction; }
}
