/*
 * Each rule item type mixes in one or more of these interfaces to decide whether it can be
 * offered, given the rule's call type and the items already selected. The base check blocks an
 * item when it is an instance of any selected item's class. Each nested interface calls super
 * first and then adds its own test. Those tests look at the call type, at the text or length
 * conditions already selected, at the manifest's location permissions, or at the
 * recording-disabled flag. LocationRuleAvailability builds on NotIncomingCall, so its super call
 * runs both the base check and the incoming-call exclusion.
 */
package cz.dorvezo.data.nrewrite

import cz.dorvezo.content.GuiContext
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.util.Permissions

/**
 * All types used for availability checking must at least implement this interface
 */
interface RuleItemAvailability {
    /**
     * An empty selection allows everything. Otherwise the item is rejected once an item of the
     * same kind is selected, which stops a kind from being picked twice.
     */
    fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
        if (currentSelect.isEmpty()) {
            return true
        }
        // isInstance(this) asks whether this object belongs to the selected item's class, so a
        // selected superclass also blocks its subclasses.
        return currentSelect.none {
            it.javaClass.isInstance(this)
        }
    }

    /**
     * Offered for every call type except incoming calls.
     */
    interface NotIncomingCall : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && type != RuleItem.INCOMING_CALL
        }
    }

    /**
     * Offered only when building a rule for incoming calls.
     */
    interface IncomingCall : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && type == RuleItem.INCOMING_CALL
        }
    }

    interface DialOut : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Excludes incoming as well as outgoing calls.
            return super.isAvailable(type, currentSelect) && (type != RuleItem.INCOMING_CALL && type != RuleItem.OUTGOING_CALL)
        }
    }

    interface NotPrefix : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The item is hidden as soon as any text-matching condition (StartWith,
            // DoesNotStartWith, Equals or Contains) is selected. An empty selection passes.
            return (super.isAvailable(type, currentSelect) && (currentSelect.isEmpty() || currentSelect.none {
                it is RuleCondition.StartWith || it is RuleCondition.DoesNotStartWith || it is RuleCondition.Equals || it is RuleCondition.Contains
            }))
        }
    }

    interface Prefix : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // This is the counterpart of NotPrefix. It needs at least one of those four conditions
            // already selected, so an empty selection always fails here even though the base check
            // passes.
            return super.isAvailable(type, currentSelect) && (currentSelect.isNotEmpty() && currentSelect.any {
                it is RuleCondition.StartWith || it is RuleCondition.DoesNotStartWith || it is RuleCondition.Equals || it is RuleCondition.Contains
            })
        }
    }

    interface NotLength : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The item is hidden once a LongerThen or ShorterThen condition is selected.
            return super.isAvailable(type, currentSelect) && (currentSelect.isEmpty() || currentSelect.none {
                it is RuleCondition.LongerThen || it is RuleCondition.ShorterThen
            })
        }
    }

    interface NotLengthEquals : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The item is hidden once a LengthEquals condition is selected. This is kept apart
            // from NotLength so a type can exclude bounds and exact lengths separately.
            return super.isAvailable(type, currentSelect) && (currentSelect.isEmpty() || currentSelect.none {
                it is RuleCondition.LengthEquals
            })
        }
    }

    // Requires all location permissions to be declared in the manifest
    interface LocationRuleAvailability : NotIncomingCall {
        /**
         * Also inherits the incoming-call exclusion from NotIncomingCall. All location permission strings
         * must be in the manifest, and one missing string hides the item.
         */
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && Permission.getManifestPermissions()
                .containsAll(Permissions.LOCATION.permissionStrings.toList())
        }
    }

    /**
     * Available only while recording is not disabled
     */
    interface Recording : RuleItemAvailability {
        override fun isAvailable(@RuleItem.Type type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The flag is read on every call, so the same item can switch between available and
            // hidden while the app runs.
            return super.isAvailable(type, currentSelect) && !GuiContext.instance().recordingDisabled.get()
        }
    }
}
