package cz.dorvezo.data.nrewrite

import androidx.annotation.IntDef
import androidx.annotation.StringRes

/**
 * A condition or an action of a number rewriting rule; [title] names it in the selection list.
 */
sealed class RuleItem(@StringRes val title: Int) : RuleItemAvailability {
    /** The kind of call a rule is made for. */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(OUTGOING_CALL, INCOMING_CALL, DIAL_OUT)
    annotation class Type

    /**
     * Type has SOURCE retention, so only lint checks values against these; at runtime any Int
     * passes.
     */
    companion object {
        const val OUTGOING_CALL = 0
        const val INCOMING_CALL = 1
        /** A call dialled in the phone's own dialer and dialled out through the app. */
        const val DIAL_OUT = 2
    }
}
