/*
 * Shows an empty vertical layout at once, asks the blastocyst to raise startup to Ready, and fills
 * the layout only from the whenReady callback. The tabs and accounts are therefore read only once
 * the lifecycle has reached Ready. showMainScreen adds, in order, a status line, a row of tab
 * labels and a list of accounts.
 */
package cz.dorvezo.startup

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.softphone.app.SelectAccountWithStatusAdapter
import cz.dorvezo.softphone.app.TabOrder

/**
 * The launcher: raises the startup lifecycle to Ready and then shows the main screen: the tabs in
 * their order (the initial one in brackets) and the accounts with their status.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(content)
        val startup = Embryo.getStartupHandler()
        startup.requireLifecycleUpgrade(StartupLifecycle.State.Ready, componentName)
        // The returned Disposable is not kept, so nothing here cancels the callback if the
        // activity is destroyed first.
        startup.lifecycle.whenReady { showMainScreen() }
    }

    private fun showMainScreen() {
        content.addView(TextView(this).apply {
            text = "Startup: ${Embryo.getStartupHandler().lifecycle.currentState}"
        })
        val tabOrder = TabOrder.build(this)
        val tabs = LinearLayout(this)
        tabOrder.stream().forEach { tab ->
            tabs.addView(TextView(this).apply {
                text = if (tab == tabOrder.initialTab) "[${tab.tag}]" else tab.tag
                setPadding(16, 16, 16, 16)
            })
        }
        content.addView(tabs)
        // A height of 0 with weight 1 makes the list take all the height left below the status
        // line and the tabs.
        content.addView(ListView(this).apply {
            adapter = SelectAccountWithStatusAdapter(layoutInflater).apply {
                updateData(Instance.Registration.getAccountIds())
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
