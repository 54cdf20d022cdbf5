package cz.dorvezo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.data.Account
import cz.dorvezo.libsoftphone.data.RegistrationState
import cz.dorvezo.libsoftphone.data.Voicemail
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: Robolectric builds the Application from the manifest, this launches
 * MainActivity and prints what its screen shows, after putting two accounts and a contact source
 * into the SDK stand-in. Not part of the test suite (its name matches no
 * test pattern); run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        // Only account 2 has a forwarding key set, so AccountUtil reports forwarding for it alone.
        Instance.Registration.addAccount(Account("1").set("title", "Office"), RegistrationState.Registered)
        Instance.Registration.addAccount(
            Account("2").set("title", "Home").set("forwardingBusyEnabled", "1"), RegistrationState.Registered
        )
        Instance.Registration.setDefaultAccountId("1")
        Instance.Registration.setVoicemail("1", Voicemail.Record(2, 5))
        Instance.Contacts.setSources("phone")
        // Robolectric creates the Application first, so Embryo.onCreate has run before
        // MainActivity; setup takes it through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs tasks posted to the main looper before the screen is read.
        ShadowLooper.idleMainLooper()
        println("Startup state: ${Embryo.getStartupHandler().lifecycle.currentState}")
        println("MainActivity shows:")
        printTexts(activity.window.decorView, "  ")
    }

    private fun printTexts(view: View, indent: String) {
        // Hidden subtrees are skipped, so only visible text is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.text}")
        // Children keep the same indent, so the output is a flat list.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), indent) }
    }
}
