// Written by hand as the view-binding generator writes it for layout/rule_selection_dialog_item.xml.
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cz.dorvezo.gui.R;

/**
 * In this layout the root itself is the title TextView, so rootView and ruleTitle are the same
 * view.
 */
public final class RuleSelectionDialogItemBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView ruleTitle;

  private RuleSelectionDialogItemBinding(@NonNull TextView rootView, @NonNull TextView ruleTitle) {
    this.rootView = rootView;
    this.ruleTitle = ruleTitle;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RuleSelectionDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.rule_selection_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RuleSelectionDialogItemBinding bind(@NonNull View rootView) {
    // A null root fails here with the parameter's name, before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done, because the root is the title. A root that is not a TextView throws
    // ClassCastException.
    TextView ruleTitle = (TextView) rootView;

    return new RuleSelectionDialogItemBinding((TextView) rootView, ruleTitle);
  }
}
