// Stand-in for the softphone SDK's progress of a call redirection.
package cz.dorvezo.libsoftphone.call;

public enum RedirectState
{
	Idle,
	SourceAssigned,
	TargetAssigned
}
