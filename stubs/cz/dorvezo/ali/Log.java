// Stand-in for the softphone SDK's logger: writes to android.util.Log under the class's simple name.
package cz.dorvezo.ali;

public class Log
{
	private final String mTag;

	public Log(Class<?> cls)
	{
		mTag = cls.getSimpleName();
	}

	private static String format(String message, Object... args)
	{
		return args.length == 0 ? message : String.format(message, args);
	}

	public void debug(String message, Object... args) { android.util.Log.d(mTag, format(message, args)); }

	public void info(String message, Object... args) { android.util.Log.i(mTag, format(message, args)); }

	public void warning(String message, Object... args) { android.util.Log.w(mTag, format(message, args)); }

	public void error(String message, Object... args) { android.util.Log.e(mTag, format(message, args)); }
}
