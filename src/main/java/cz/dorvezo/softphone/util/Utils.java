package cz.dorvezo.softphone.util;

/**
 * Softphone GUI helpers.
 */
public final class Utils
{
	private Utils() {}
}
