// Stand-in for the softphone SDK's permission helpers: reads the permissions the app's manifest requests.
package cz.dorvezo.libsoftphone.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Permission
{
	private Permission() {}

	public static List<String> getManifestPermissions()
	{
		Context context = SDKServices.getContext();
		try {
			String[] requested = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			return requested == null ? Collections.emptyList() : Arrays.asList(requested);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
