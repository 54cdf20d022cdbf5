package cz.dorvezo.softphone.call

import androidx.appcompat.app.AppCompatActivity
import cz.dorvezo.startup.ActivityNeedsStartupState
import cz.dorvezo.startup.StartupLifecycle

/**
 * The call screen.
 */
@ActivityNeedsStartupState(StartupLifecycle.State.Ready)
class CallActivity : AppCompatActivity()
