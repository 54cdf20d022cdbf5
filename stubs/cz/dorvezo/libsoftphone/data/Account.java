// Stand-in for the softphone SDK's account: its id and settings by name; a missing setting reads
// as an empty string.
package cz.dorvezo.libsoftphone.data;

import java.util.HashMap;
import java.util.Map;

public class Account
{
	private final String mId;
	private final Map<String, String> mSettings = new HashMap<>();

	public Account(String id) { mId = id; }

	public String getId() { return mId; }

	public String getString(String key)
	{
		String value = mSettings.get(key);
		return value == null ? "" : value;
	}

	public Account set(String key, String value)
	{
		mSettings.put(key, value);
		return this;
	}
}
