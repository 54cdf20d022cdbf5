// Stand-in for the softphone SDK's app-op helper: the app's mode of an app-op, read from
// AppOpsManager.
package cz.dorvezo.libsoftphone.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public final class AppOpsManagerUtil
{
	/** In AppOpsManager's MODE_* order. */
	public enum OpMode { Allowed, Ignored, Errored, Default, Foreground }

	private AppOpsManagerUtil() {}

	public static OpMode checkOpNoThrow(Context context, String op)
	{
		return OpMode.values()[context.getSystemService(AppOpsManager.class)
				.unsafeCheckOpNoThrow(op, Process.myUid(), context.getPackageName())];
	}
}
