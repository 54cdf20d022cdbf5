// Stand-in for the softphone SDK's native (GSM) calls service: it keeps the calls it is asked to
// place and the numbers to let past call redirection once; it places no real call.
package cz.dorvezo.libsoftphone.call;

import android.content.Context;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GSMCallsService
{
	public static class GSMCall
	{
		public final Uri uri;
		public final PhoneAccountHandle account;
		public final boolean ignoreRedirection;

		GSMCall(Uri uri, PhoneAccountHandle account, boolean ignoreRedirection)
		{
			this.uri = uri;
			this.account = account;
			this.ignoreRedirection = ignoreRedirection;
		}

		public static class Builder
		{
			private final Uri mUri;
			private PhoneAccountHandle mAccount;
			private boolean mIgnoreRedirection;

			public Builder(Uri uri) { mUri = uri; }

			public Builder withAccount(PhoneAccountHandle account)
			{
				mAccount = account;
				return this;
			}

			public Builder shouldIgnoreRedirection(boolean ignore)
			{
				mIgnoreRedirection = ignore;
				return this;
			}

			public GSMCall build() { return new GSMCall(mUri, mAccount, mIgnoreRedirection); }
		}
	}

	private final List<GSMCall> mPlacedCalls = new ArrayList<>();
	private final Set<Uri> mIgnoredRedirections = new HashSet<>();

	public void placeCall(GSMCall call)
	{
		mPlacedCalls.add(call);
		if (call.ignoreRedirection) {
			mIgnoredRedirections.add(call.uri);
		}
	}

	/** Whether the call to the uri is to skip redirection; the mark is used up. */
	public boolean checkInIgnoreRedirection(Context context, Uri uri)
	{
		return mIgnoredRedirections.remove(uri);
	}

	public List<GSMCall> getPlacedCalls() { return mPlacedCalls; }
}
