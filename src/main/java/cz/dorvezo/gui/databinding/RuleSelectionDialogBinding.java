// Written by hand as the view-binding generator writes it for layout/rule_selection_dialog.xml.
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import cz.dorvezo.gui.R;

/**
 * Holds the dialog layout's root LinearLayout and its two child views. bind looks them up once, so
 * callers reach them without calling findViewById.
 */
public final class RuleSelectionDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView ruleItemList;

  @NonNull
  public final TextView title;

  private RuleSelectionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView ruleItemList, @NonNull TextView title) {
    this.rootView = rootView;
    this.ruleItemList = ruleItemList;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RuleSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself; the root is added
    // to parent afterwards when asked. In that case parent must be non-null.
    View root = inflater.inflate(R.layout.rule_selection_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RuleSelectionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each missing view breaks out of this labelled block with id still set to that view's id.
    // Reaching the return means both views were found.
    missingId: {
      id = R.id.rule_item_list;
      RecyclerView ruleItemList = rootView.findViewById(id);
      if (ruleItemList == null) {
        break missingId;
      }

      // The views are checked in order, so when both are missing the error names rule_item_list.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new RuleSelectionDialogBinding((LinearLayout) rootView, ruleItemList, title);
    }
    // The error message gives the resource name of the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
