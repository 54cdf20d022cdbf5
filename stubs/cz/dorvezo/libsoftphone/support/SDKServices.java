// Stand-in for the softphone SDK's service locator: one instance of each SDK service per process,
// made on first use. init() marks a new process (the app's start) and drops the previous ones.
package cz.dorvezo.libsoftphone.support;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SDKServices
{
	private static final Map<Class<?>, Object> sServices = new HashMap<>();
	private static Context sContext;

	private SDKServices() {}

	public static synchronized void init(Context context)
	{
		sContext = context.getApplicationContext();
		sServices.clear();
		// The SDK keeps the app's activities from its start.
		get(cz.dorvezo.libsoftphone.support.lifecycle.list.ActivityList.class);
	}

	public static Context getContext()
	{
		return sContext;
	}

	public static synchronized <T> T get(Class<T> type)
	{
		Object service = sServices.get(type);
		if (service == null) {
			try {
				service = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create SDK service " + type.getName(), e);
			}
			sServices.put(type, service);
		}
		return type.cast(service);
	}
}
