package cz.dorvezo.util;

import cz.dorvezo.ali.AndroidUtil;

public final class Units
{
	private Units() {}

	/** Density-independent pixels in the screen's pixels. */
	public static int dp(int dp)
	{
		// Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
		return Math.round(dp * AndroidUtil.getResources().getDisplayMetrics().density);
	}
}
