/*
 * Opens RuleSelectionDialog in a Robolectric host activity and checks its title, the rows it lists
 * for given item ids, and what a tap does. The host implements the dialog's callback interface and
 * records each item it receives. Every open idles the main looper, so views exist before any
 * assertion.
 */
package cz.dorvezo.forms.activity

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.data.nrewrite.RuleAction
import cz.dorvezo.data.nrewrite.RuleItem
import cz.dorvezo.forms.activity.RuleSelectionDialog.Companion.ACTION
import cz.dorvezo.forms.activity.RuleSelectionDialog.Companion.CONDITION
import cz.dorvezo.gui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RuleSelectionDialogTest {
    class Host : AppCompatActivity(), RuleSelectionDialog.DialogInterface {
        val selected = mutableListOf<RuleItem>()
        override fun onRuleSelected(ruleItem: RuleItem) { selected += ruleItem }
    }

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh host and an
     * empty selection list.
     */
    private val hostActivity = Robolectric.buildActivity(Host::class.java).setup().get()

    /**
     * Passes the kind and the item ids as arguments, then shows the dialog under the tag that
     * isOpen looks for.
     */
    private fun open(type: Int, vararg types: Int) = RuleSelectionDialog().apply {
        arguments = bundleOf(RuleSelectionDialog.TYPE_EXTRA to type, RuleSelectionDialog.ITEMS_EXTRA to ArrayList(types.toList()))
        show(hostActivity.supportFragmentManager, "rules")
        ShadowLooper.idleMainLooper()
    }

    private fun RuleSelectionDialog.title() = requireView().findViewById<TextView>(R.id.title).text.toString()

    /**
     * Reads only the RecyclerView's attached children, so the rows counted are those laid out
     * after idling.
     */
    private fun RuleSelectionDialog.rows() = requireView().findViewById<RecyclerView>(R.id.rule_item_list)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } }

    private fun isOpen() = hostActivity.supportFragmentManager.findFragmentByTag("rules") != null

    @Test
    fun listsTheKnownItemsOfTheRequestedKind() {
        // The expected rows show that id 42 yields no row, while ids 0 and 7 appear in the order
        // given.
        open(CONDITION, 0, 42, 7).run {
            assertEquals("Condition", title())
            assertEquals(listOf("Starts with", "Location"), rows().map { it.text.toString() })
            dismiss()
        }
        open(ACTION, 1, 2).run {
            assertEquals("Action", title())
            assertEquals(listOf("Dial out", "Record call"), rows().map { it.text.toString() })
            dismiss()
        }
        // With no ids, the dialog is expected not to remain open.
        open(CONDITION)
        assertEquals(false, isOpen())
    }

    @Test
    fun tappingARowHandsTheItemToTheParentAndCloses() {
        // Row 1 is id 1, which the previous test showed as Dial out. The host must therefore
        // receive DialOut, and the dialog must close.
        open(ACTION, 3, 1).rows()[1].performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(RuleAction.DialOut), hostActivity.selected)
        assertEquals(false, isOpen())
    }
}
