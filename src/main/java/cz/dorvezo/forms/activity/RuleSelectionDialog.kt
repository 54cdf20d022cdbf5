/*
 * Shows a bottom sheet listing rule conditions or actions so the user can pick one. The caller
 * puts a CONDITION or ACTION flag and a list of integer item types into the arguments.
 * onCreateView maps each integer through RuleCondition.fromType or RuleAction.fromType, drops
 * nulls, and loads the result into a RulesAdapter. A tap on a row passes that item to the parent's
 * DialogInterface and then dismisses the sheet.
 */
package cz.dorvezo.forms.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.dorvezo.data.nrewrite.RuleAction
import cz.dorvezo.data.nrewrite.RuleCondition
import cz.dorvezo.data.nrewrite.RuleItem
import cz.dorvezo.gui.R
import cz.dorvezo.gui.databinding.RuleSelectionDialogBinding
import cz.dorvezo.gui.databinding.RuleSelectionDialogItemBinding
import cz.dorvezo.util.WithParentInterfaceMixin

class RuleSelectionDialog : BottomSheetDialogFragment(), WithParentInterfaceMixin<RuleSelectionDialog.DialogInterface> {
    companion object {
        /**
         * With SOURCE retention, Type only guides lint checks on these integers and leaves nothing
         * at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(value = [CONDITION, ACTION])
        annotation class Type
        const val CONDITION = 0
        const val ACTION = 1
        /**
         * Argument keys: ITEMS_EXTRA holds an integer ArrayList of item types, and TYPE_EXTRA
         * holds CONDITION or ACTION.
         */
        const val ITEMS_EXTRA = "items_extra"
        const val TYPE_EXTRA = "type_extra"
    }

    private lateinit var binding: RuleSelectionDialogBinding
    override val parentType = DialogInterface::class

    interface DialogInterface {
        fun onRuleSelected(ruleItem: RuleItem)
    }

    private class RulesAdapter(
        private val context: Context,
        val onItemClick: (RuleItem) -> Unit,
    ) : RecyclerView.Adapter<RulesViewHolder>() {
        /**
         * The adapter keeps its own list, and refreshData replaces it entirely, so it never keeps
         * a reference to the caller's collection.
         */
        private val items = ArrayList<RuleItem>()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RulesViewHolder {
            val binding = RuleSelectionDialogItemBinding.inflate(LayoutInflater.from(context), parent, false)
            return RulesViewHolder(binding).apply {
                itemView.setOnClickListener {
                    // The listener is set once per holder and reads adapterPosition when clicked,
                    // so a recycled holder reports the item it currently shows.
                    onItemClick.invoke(items[adapterPosition])
                }
            }
        }

        override fun onBindViewHolder(holder: RulesViewHolder, position: Int) {
            val item = items[position]
            holder.binding.ruleTitle.setText(item.title)
        }

        fun refreshData(data: Collection<RuleItem>) {
            items.apply {
                clear()
                addAll(data)
            }
            // Every row is redrawn because the whole list is swapped at once.
            notifyDataSetChanged()
        }
    }

    private class RulesViewHolder(val binding: RuleSelectionDialogItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RuleSelectionDialogBinding.inflate(inflater, container, false)

        /**
         * getParentInterface is called with a safe call, so when there is no parent the pick is
         * dropped but the sheet still closes.
         */
        binding.ruleItemList.setAdapter(RulesAdapter(binding.root.context) { ruleItem ->
            getParentInterface()?.onRuleSelected(ruleItem)
            dismiss()
        })
        /**
         * Bundle.getInt returns 0 for a missing key, and 0 equals CONDITION, so a missing type
         * lists conditions. With no arguments at all, requestType is null and falls to the else
         * branches.
         */
        val requestType = arguments?.getInt(TYPE_EXTRA)
        val itemTypes = arguments?.getIntegerArrayList(ITEMS_EXTRA)
        /**
         * A missing or empty item list closes the sheet at once, and the view is still returned
         * below.
         */
        if (itemTypes.isNullOrEmpty()) {
            dismiss()
        } else {
            binding.title.setText(
                when (requestType) {
                    CONDITION -> {
                        getString(R.string.condition_type)
                    }
                    ACTION -> {
                        getString(R.string.action_type)
                    }
                    else -> {
                        ""
                    }
                }
            )

            // For example, with ACTION and [3, 7], each integer goes through RuleAction.fromType,
            // and any that yields null is left out. The list can therefore be shorter than
            // itemTypes, and an unknown requestType gives an empty list.
            val items = itemTypes.mapNotNull {
                when (requestType) {
                    CONDITION -> {
                        RuleCondition.fromType(it)
                    }
                    ACTION -> {
                        RuleAction.fromType(it)
                    }
                    else -> {
                        null
                    }
                }
            }
            (binding.ruleItemList.adapter as RulesAdapter).refreshData(items)
        }
        return binding.root
    }
}
