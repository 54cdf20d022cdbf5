// Stand-in for the softphone SDK's dial action: how a number is dialled, stored by its id.
package cz.dorvezo.libsoftphone.data;

public enum DialAction
{
	OFF("off"),
	SIP_CALL("sip"),
	GSM_CALL("gsm");

	public final String id;

	DialAction(String id) { this.id = id; }

	/** The action with the given id; null when there is none. */
	public static DialAction from(String id)
	{
		for (DialAction action : values()) {
			if (action.id.equals(id)) {
				return action;
			}
		}
		return null;
	}
}
