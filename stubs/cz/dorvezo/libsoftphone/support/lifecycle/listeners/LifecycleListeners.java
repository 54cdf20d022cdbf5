// Stand-in for the softphone SDK's activity lifecycle events: passes the Application's
// activity-created callbacks on to the registered listeners.
package cz.dorvezo.libsoftphone.support.lifecycle.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cz.dorvezo.commons.Disposable;
import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.ArrayList;
import java.util.List;

public class LifecycleListeners
{
	public interface OnActivityCreated
	{
		void onActivityCreated(Activity activity, Bundle savedInstanceState);
	}

	private final List<OnActivityCreated> mOnActivityCreated = new ArrayList<>();

	public LifecycleListeners()
	{
		((Application) SDKServices.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				for (OnActivityCreated listener : new ArrayList<>(mOnActivityCreated)) {
					listener.onActivityCreated(activity, savedInstanceState);
				}
			}

			@Override public void onActivityStarted(Activity activity) {}
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivityStopped(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			@Override public void onActivityDestroyed(Activity activity) {}
		});
	}

	public static LifecycleListeners get()
	{
		return SDKServices.get(LifecycleListeners.class);
	}

	public Disposable register(OnActivityCreated listener)
	{
		mOnActivityCreated.add(listener);
		return Disposable.fromRunnable(() -> mOnActivityCreated.remove(listener));
	}
}
