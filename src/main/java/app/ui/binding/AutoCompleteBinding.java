/*
 * Groups an autocomplete dropdown with a nested SettingsToolbarBinding so callers reach both
 * through one object; the constructor stores the dropdown and header references it receives.
 */
package app.ui.binding;

import android.widget.AutoCompleteTextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AutoCompleteBinding {
  public final AutoCompleteTextView dropdown;

  public final SettingsToolbarBinding header;

  public AutoCompleteBinding(ConstraintLayout rootView, AutoCompleteTextView dropdown,
      SettingsToolbarBinding header) {
    this.dropdown = dropdown;
    this.header = header;
  }
}
