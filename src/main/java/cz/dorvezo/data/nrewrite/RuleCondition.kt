package cz.dorvezo.data.nrewrite

import cz.dorvezo.data.nrewrite.RuleItemAvailability.*
import cz.dorvezo.gui.R

/**
 * What a call must match for a rule to apply.
 */
sealed class RuleCondition(title: Int) : RuleItem(title) {
    object StartWith : RuleCondition(R.string.rule_start_with), NotPrefix
    object DoesNotStartWith : RuleCondition(R.string.rule_does_not_start_with), NotPrefix
    object Equals : RuleCondition(R.string.rule_equals), NotPrefix
    object Contains : RuleCondition(R.string.rule_contains), NotPrefix
    object LongerThen : LengthBound(R.string.rule_longer_then)
    object ShorterThen : LengthBound(R.string.rule_shorter_then)
    object LengthEquals : RuleCondition(R.string.rule_length_equals), NotLength
    object Location : RuleCondition(R.string.rule_location), LocationRuleAvailability

    /** A bound on the number's length: excluded by the other bound and by an exact length. */
    sealed class LengthBound(title: Int) : RuleCondition(title), NotLength, NotLengthEquals {
        /**
         * Both supertypes define isAvailable, so Kotlin requires this override. A bound is offered
         * only when both allow it.
         */
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>) =
            super<NotLength>.isAvailable(type, currentSelect) && super<NotLengthEquals>.isAvailable(type, currentSelect)
    }

    /**
     * The list order fixes the type numbers: StartWith 0 through Location 7. Reordering changes
     * what a number maps to, and a number outside 0..7 gives null.
     */
    companion object {
        /** The condition with the given type number (its place in this list), or null. */
        fun fromType(type: Int): RuleCondition? =
            listOf(StartWith, DoesNotStartWith, Equals, Contains, LongerThen, ShorterThen, LengthEquals, Location)
                .getOrNull(type)
    }
}
