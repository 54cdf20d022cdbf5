// Stand-in for the softphone SDK's kinds of call redirection.
package cz.dorvezo.libsoftphone.call;

public enum RedirectType
{
	BlindTransfer,
	AttendedTransfer
}
