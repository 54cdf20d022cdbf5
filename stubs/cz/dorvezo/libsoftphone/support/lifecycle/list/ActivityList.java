// Stand-in for the softphone SDK's activity list: the app's live activities, active (started) or
// inactive (created or stopped), kept from the Application's activity callbacks.
package cz.dorvezo.libsoftphone.support.lifecycle.list;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.ArrayList;
import java.util.List;

public class ActivityList implements Application.ActivityLifecycleCallbacks
{
	private final List<Activity> mActive = new ArrayList<>();
	private final List<Activity> mInactive = new ArrayList<>();

	public ActivityList()
	{
		((Application) SDKServices.getContext()).registerActivityLifecycleCallbacks(this);
	}

	public List<Activity> getActive() { return new ArrayList<>(mActive); }

	public List<Activity> getInactive() { return new ArrayList<>(mInactive); }

	private void move(Activity activity, List<Activity> to)
	{
		mActive.remove(activity);
		mInactive.remove(activity);
		if (to != null) {
			to.add(activity);
		}
	}

	@Override public void onActivityCreated(Activity activity, Bundle state) { move(activity, mInactive); }

	@Override public void onActivityStarted(Activity activity) { move(activity, mActive); }

	@Override public void onActivityResumed(Activity activity) {}

	@Override public void onActivityPaused(Activity activity) {}

	@Override public void onActivityStopped(Activity activity) { move(activity, mInactive); }

	@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

	@Override public void onActivityDestroyed(Activity activity) { move(activity, null); }
}
