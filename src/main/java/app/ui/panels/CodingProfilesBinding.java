package app.ui.panels;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

/** Binding of the coding-profiles screen: the profile dropdown and the profile list. */
public final class CodingProfilesBinding {
  public final View root;

  public final AutoCompleteTextView profileDropdown;

  public final RecyclerView profileList;

  public CodingProfilesBinding(View root, AutoCompleteTextView profileDropdown, RecyclerView profileList) {
    this.root = root;
    this.profileDropdown = profileDropdown;
    this.profileList = profileList;
  }
}
