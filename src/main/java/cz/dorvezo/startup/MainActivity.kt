package cz.dorvezo.startup

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: raises the startup lifecycle to Ready and then shows the main screen.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(content)
        val startup = Embryo.getStartupHandler()
        startup.requireLifecycleUpgrade(StartupLifecycle.State.Ready, componentName)
        startup.lifecycle.whenReady { showMainScreen() }
    }

    private fun showMainScreen() {
        content.addView(TextView(this).apply {
            text = "Startup: ${Embryo.getStartupHandler().lifecycle.currentState}"
        })
    }
}
