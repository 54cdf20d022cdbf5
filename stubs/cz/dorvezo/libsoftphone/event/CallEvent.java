// Stand-in for the softphone SDK's call event: one call with its direction, account, remote party,
// media stream attributes and transient flags.
package cz.dorvezo.libsoftphone.event;

import java.util.HashMap;
import java.util.Map;

public class CallEvent
{
	public static final int DIRECTION_INCOMING = 1;
	public static final int DIRECTION_OUTGOING = 2;

	public final Map<String, Object> transients = new HashMap<>();

	private final long mEventId;
	private final int mDirection;
	private final String mAccountId;
	private RemoteUser mRemoteUser;
	private final Stream mStream = new Stream();

	public CallEvent(long eventId, int direction, String accountId)
	{
		mEventId = eventId;
		mDirection = direction;
		mAccountId = accountId;
	}

	public long getEventId() { return mEventId; }

	public int getDirection() { return mDirection; }

	public String getAccountId() { return mAccountId; }

	public RemoteUser getRemoteUser() { return mRemoteUser; }

	public void setRemoteUser(RemoteUser remoteUser) { mRemoteUser = remoteUser; }

	public Stream getStream() { return mStream; }

	public static class Stream
	{
		private final Map<String, String> mAttributes = new HashMap<>();

		public String getAttribute(String name) { return mAttributes.get(name); }

		public void setAttribute(String name, String value) { mAttributes.put(name, value); }
	}
}
