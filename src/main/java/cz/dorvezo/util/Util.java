package cz.dorvezo.util;

/**
 * GUI helpers shared by the app's flavours.
 */
public final class Util
{
	private Util() {}
}
