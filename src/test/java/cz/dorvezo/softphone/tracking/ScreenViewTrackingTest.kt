/*
 * Checks that screen-view tracking submits exactly one ScreenView entry for the activity and for
 * each fragment, including a fragment nested in another, and that rotating adds none. The
 * submitted list comes from the TrackingService.Store that TrackingService.get() returns in this
 * setup. MainActivity hosts Outer, and Outer adds Inner into its FrameLayout with id 7.
 */
package cz.dorvezo.softphone.tracking

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import cz.dorvezo.libsoftphone.tracking.TrackingService
import cz.dorvezo.libsoftphone.tracking.TrackingType
import cz.dorvezo.startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScreenViewTrackingTest {
    class Inner : Fragment() {
        /**
         * A bare View is enough here: tracking only needs the fragment to be created and shown.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(inflater.context)
    }

    class Outer : Fragment() {
        /**
         * The id 7 lets the child transaction in onViewCreated target this container.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            FrameLayout(inflater.context).apply { id = 7 }

        override fun onViewCreated(view: View, state: Bundle?) {
            // After a recreation the saved state is non-null, and the child fragment manager
            // restores Inner itself. Adding another would put a second Inner in the container.
            if (state == null) childFragmentManager.beginTransaction().add(7, Inner()).commit()
        }
    }

    @Test
    fun submitsOneScreenViewPerActivityAndFragment() {
        val submitted = (TrackingService.get() as TrackingService.Store).submitted
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, Outer()).commit()
        // The fragment commits run asynchronously, so the main looper is drained to run both
        // Outer's commit and the child commit it posts.
        ShadowLooper.idleMainLooper()
        // Fragments appear by simple name and the activity by its full class name. Sorting ignores
        // submission order, and uppercase sorts before lowercase, so Inner, Outer, cz... is the
        // sorted order.
        val expected = listOf("Inner", "Outer", "cz.dorvezo.startup.MainActivity")
        assertEquals(expected, submitted.map { it.value }.sorted())
        assertEquals(setOf(TrackingType.ScreenView), submitted.map { it.type }.toSet())

        val rotated = Configuration(controller.get().resources.configuration)
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE
        controller.configurationChange(rotated)
        ShadowLooper.idleMainLooper()
        // The same sorted list after the configuration change means the rotation submitted nothing
        // new.
        assertEquals(expected, submitted.map { it.value }.sorted())
    }
}
