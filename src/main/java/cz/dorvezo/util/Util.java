package cz.dorvezo.util;

/**
 * GUI helpers shared by the app's flavours.
 */
public final class Util
{
	private Util() {}

	/** Whether the device provides a WebView. */
	public static boolean isWebViewAvailable(android.content.Context context)
	{
		return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW);
	}

	/** Opens the intent in an installed app other than a browser; false when there is none. */
	public static boolean tryHandleExternalAppLink(android.app.Activity activity, android.content.Intent intent)
	{
		try {
			activity.startActivity(new android.content.Intent(intent)
				.addFlags(android.content.Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER));
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			return false;
		}
	}

	/** Opens the URI in the app that handles it, when there is one. */
	public static void openUrl(android.app.Activity activity, android.net.Uri uri)
	{
		try {
			activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, uri));
		} catch (android.content.ActivityNotFoundException e) {
			new cz.dorvezo.ali.Log(Util.class).warning("No app opens " + uri);
		}
	}
}
