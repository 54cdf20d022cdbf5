package cz.dorvezo.softphone.tracking

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import cz.dorvezo.ali.Log
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners
import cz.dorvezo.libsoftphone.tracking.TrackingService
import cz.dorvezo.libsoftphone.tracking.TrackingType

/**
 * Tracks screen views for both activities and fragments, delegating data submission to the given
 * TrackingService.
 */
class ScreenViewTracking(tracking: TrackingService) :
    FragmentManager.FragmentLifecycleCallbacks(),
    TrackingService by tracking,
    LifecycleListeners.OnActivityCreated {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            // Registered recursively, so fragments nested in child fragment managers are reported
            // too.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(this, true)
        }

        // A configuration change such as rotation recreates the activity from its saved state;
        // skipping it avoids counting the same screen twice.
        if (savedInstanceState != null) {
            return
        }

        val screenName = activity.localClassName
        onScreenView(screenName)
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        // Same duplicate guard for fragments whose views are rebuilt from their saved state
        // after a configuration change.
        if (savedInstanceState != null) {
            return
        }

        val screenName = f.javaClass.simpleName
        onScreenView(screenName)
    }

    private fun onScreenView(screenName: String) {
        submitData(TrackingService.Data(TrackingType.ScreenView, screenName))
        LOG.debug("screen view : $screenName")
    }

    private companion object {
        val LOG = Log(ScreenViewTracking::class.java)
    }
}
