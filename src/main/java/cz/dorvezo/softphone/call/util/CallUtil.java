package cz.dorvezo.softphone.call.util;

/**
 * Checks on the SDK's calls and accounts that the call screens rest on.
 */
public final class CallUtil
{
	private CallUtil() {}
}
