// Stand-in for the softphone SDK's call redirection manager (transfers).
package cz.dorvezo.libsoftphone.call;

public class CallRedirectionManager
{
}
