// Stand-in for the softphone SDK's asset service: opens the app's bundled assets.
package cz.dorvezo.libsoftphone.support.service;

import cz.dorvezo.libsoftphone.support.SDKServices;

import java.io.IOException;
import java.io.InputStream;

public class AssetService
{
	public InputStream open(String name) throws IOException
	{
		return SDKServices.getContext().getAssets().open(name);
	}
}
