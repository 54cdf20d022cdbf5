/*
 * Shows a comma-separated line naming which of do-not-disturb and auto answer the account has on,
 * and hides itself when neither is.
 */
package cz.dorvezo.softphone.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance

/** Says whether an account has do-not-disturb or auto answer on; hidden when neither is. */
class DndAutoView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun checkForDndAndAuto(accountId: String) {
        val account = Instance.Registration.getAccount(accountId)
        // A flag counts only when its setting is exactly "1"; with both on, the two strings are
        // joined by ", ".
        text = listOfNotNull(
            context.getString(R.string.dnd).takeIf { account.getString("dnd") == "1" },
            context.getString(R.string.auto_answer).takeIf { account.getString("autoAnswer") == "1" },
        ).joinToString()
        visibility = if (text.isEmpty()) GONE else VISIBLE
    }
}
