// Stand-in for the softphone SDK's network types.
package cz.dorvezo.libsoftphone.network;

public enum Network
{
	None,
	Wifi,
	Mobile
}
