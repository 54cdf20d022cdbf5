package cz.dorvezo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: Robolectric builds the Application from the manifest, this launches
 * MainActivity and prints what its screen shows. Not part of the test suite (its name matches no
 * test pattern); run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println("Startup state: ${Embryo.getStartupHandler().lifecycle.currentState}")
        println("MainActivity shows:")
        printTexts(activity.window.decorView, "  ")
    }

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), indent) }
    }
}
