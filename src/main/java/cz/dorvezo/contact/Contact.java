package cz.dorvezo.contact;

import java.util.Map;

/**
 * A contact read from the SDK's contact record.
 */
public class Contact
{
	private final Map<String, String> mHash;

	public Contact(Map<String, String> hash)
	{
		// The map is kept as given, not copied; the getters return null for an absent entry.
		mHash = hash;
	}

	/** The ringtone chosen for the contact in this app. */
	public String getAppRingtone() { return mHash.get("appRingtone"); }

	/** The contact's own ringtone. */
	public String getRingtone() { return mHash.get("ringtone"); }
}
