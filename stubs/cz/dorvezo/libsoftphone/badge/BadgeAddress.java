// Stand-in for the softphone SDK's badge address: one badge the SDK shows, with the count it holds.
package cz.dorvezo.libsoftphone.badge;

public class BadgeAddress
{
	private final String mName;
	private int mCount;

	public BadgeAddress(String name) { mName = name; }

	public String getName() { return mName; }

	public int getCount() { return mCount; }

	public void setCount(int count) { mCount = count; }
}
