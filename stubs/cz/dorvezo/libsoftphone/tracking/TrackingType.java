// Stand-in for the softphone SDK's kinds of tracking data.
package cz.dorvezo.libsoftphone.tracking;

public enum TrackingType
{
	ScreenView
}
