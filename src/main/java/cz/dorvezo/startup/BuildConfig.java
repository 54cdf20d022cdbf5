package cz.dorvezo.startup;

public final class BuildConfig
{
	public static final boolean DEBUG = true;
}
