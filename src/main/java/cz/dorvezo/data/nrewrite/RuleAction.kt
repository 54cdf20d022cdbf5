package cz.dorvezo.data.nrewrite

import cz.dorvezo.gui.R

/**
 * What a rule does with a call it applies to.
 */
sealed class RuleAction(title: Int) : RuleItem(title) {
    object ReplacePrefix : RuleAction(R.string.rule_replace_prefix), RuleItemAvailability.Prefix
    object DialOut : RuleAction(R.string.rule_dial_out), RuleItemAvailability.DialOut
    object Record : RuleAction(R.string.rule_record), RuleItemAvailability.Recording
    object Reject : RuleAction(R.string.rule_reject), RuleItemAvailability.IncomingCall

    /**
     * The list order fixes the type numbers: ReplacePrefix 0, DialOut 1, Record 2, Reject 3.
     * Reordering changes what a number maps to, and a number outside 0..3 gives null.
     */
    companion object {
        /** The action with the given type number (its place in this list), or null. */
        fun fromType(type: Int): RuleAction? = listOf(ReplacePrefix, DialOut, Record, Reject).getOrNull(type)
    }
}
