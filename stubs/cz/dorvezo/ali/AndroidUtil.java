// Stand-in for the softphone SDK's Android helpers: the application context and its resources,
// screen size, and the SDK's call-integration flags (set by the SDK's settings; here by a test).
package cz.dorvezo.ali;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.dorvezo.libsoftphone.support.SDKServices;

public final class AndroidUtil
{
	/** The call-integration settings of one process. */
	public static class CallIntegration
	{
		public boolean enabled;
		public boolean systemManaged;
	}

	private AndroidUtil() {}

	public static Context getContext() { return SDKServices.getContext(); }

	public static Context getApplicationContext() { return SDKServices.getContext(); }

	public static Resources getResources() { return getContext().getResources(); }

	public static Drawable getDrawable(int id) { return ContextCompat.getDrawable(getContext(), id); }

	public static Drawable getApplicationIconDrawable()
	{
		return getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
	}

	public static int getScreenWidth() { return getResources().getDisplayMetrics().widthPixels; }

	public static int getDimension(int id) { return getResources().getDimensionPixelSize(id); }

	public static boolean isCallIntegrationEnabled() { return SDKServices.get(CallIntegration.class).enabled; }

	public static boolean isSystemManagedCallIntegrationEnabled()
	{
		CallIntegration integration = SDKServices.get(CallIntegration.class);
		return integration.enabled && integration.systemManaged;
	}
}
