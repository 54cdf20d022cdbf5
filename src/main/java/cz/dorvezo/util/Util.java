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
}
