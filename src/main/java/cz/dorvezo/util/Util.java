package cz.dorvezo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cz.dorvezo.ali.Log;

/**
 * GUI helpers shared by the app's flavours.
 */
public final class Util
{
	private Util() {}

	/** Whether the device provides a WebView. */
	public static boolean isWebViewAvailable(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}

	/** Opens the intent in an installed app other than a browser; false when there is none. */
	public static boolean tryHandleExternalAppLink(Activity activity, Intent intent)
	{
		try {
			// The intent is copied, so the caller's intent never gets the flag.
			activity.startActivity(new Intent(intent)
				.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** Opens the URI in the app that handles it, when there is one. */
	public static void openUrl(Activity activity, Uri uri)
	{
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// A missing handler is only logged; the caller gets no signal.
			new Log(Util.class).warning("No app opens " + uri);
		}
	}
}
