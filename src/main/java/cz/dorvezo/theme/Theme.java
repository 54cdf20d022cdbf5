package cz.dorvezo.theme;

import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The app's theme colours, named as resource references ("@toolbar") to the app's colour resources.
 */
public final class Theme
{
	private Theme() {}

	public static Integer getColor(String name)
	{
		Context context = AndroidUtil.getContext();
		// substring(1) drops the '@', so "@toolbar" looks up the colour toolbar; an unknown name
		// gives id 0 and getColor throws.
		return context.getColor(context.getResources().getIdentifier(name.substring(1), "color", context.getPackageName()));
	}

	public static int getColorInt(String name)
	{
		return getColor(name);
	}
}
