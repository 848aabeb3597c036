/*
 * Holds either the six views of a settings toolbar or, through its other constructors, unrelated
 * objects in the same six Object-typed slots. bind looks up the six toolbar views by id and passes
 * them in order to the ImageView/TextView constructor, throwing with the missing view's resource
 * name if any lookup fails. The no-argument constructor fills four slots with plain data instead
 * of views. The remaining constructors reuse the slots for a list-style layout or for nested
 * section bindings, so a reader must know which constructor built an instance before casting a
 * slot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.encoder.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class SettingsToolbarBinding {
  public final Object backIcon;

  /**
   * Not final, unlike the other slots; the no-argument constructor leaves filterIcon and resetIcon
   * null.
   */
  public Object filterIcon;

  public Object resetIcon;

  public final Object settingsIcon;

  public final Object logoImage;

  public final Object settingsText;

  // Holds an entry list, a MAC address pattern and the "ip neigh" commands.
  public SettingsToolbarBinding() {
    backIcon = new ArrayList<>();
    // Each dot matches any single character, not only hex digits, so the pattern takes six
    // two-character pairs joined by colons. For example, 3a:4b:5c:6d:7e:8f matches, and so would
    // zz:zz:zz:zz:zz:zz.
    settingsIcon = Pattern.compile("..:..:..:..:..:..");
    logoImage = "ip neighbor";
    settingsText = "ip neigh flush all";
  }

  public SettingsToolbarBinding(ImageView backIcon, ImageView filterIcon, ImageView resetIcon,
      ImageView settingsIcon, ImageView logoImage, TextView settingsText) {
    this.backIcon = backIcon;
    this.filterIcon = filterIcon;
    this.resetIcon = resetIcon;
    this.settingsIcon = settingsIcon;
    this.logoImage = logoImage;
    this.settingsText = settingsText;
  }

  public SettingsToolbarBinding(ConstraintLayout layout, View backIcon, TextView settingsText,
      TextView filterIcon, ConstraintLayout resetIcon, TextView settingsIcon,
      RecyclerView logoImage) {
    this.backIcon = backIcon;
    this.settingsText = settingsText;
    this.filterIcon = filterIcon;
    this.resetIcon = resetIcon;
    this.settingsIcon = settingsIcon;
    this.logoImage = logoImage;
  }

  public SettingsToolbarBinding(ConstraintLayout layout, SectionedFieldBinding backIcon,
      SectionedFieldBinding filterIcon, SectionedFieldBinding resetIcon,
      SectionedFieldBinding settingsIcon, SettingsToolbarBinding logoImage,
      SectionedFieldBinding settingsText) {
    this.backIcon = backIcon;
    this.filterIcon = filterIcon;
    this.resetIcon = resetIcon;
    this.settingsIcon = settingsIcon;
    this.logoImage = logoImage;
    this.settingsText = settingsText;
  }

  /**
   * Lookups run in a fixed order and stop at the first null; id keeps that failing id for the
   * exception message.
   */
  public static SettingsToolbarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ic_back;
      ImageView backIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.ic_encoder_filter;
      ImageView filterIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.ic_reset;
      ImageView resetIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (resetIcon == null) {
        break missingId;
      }

      id = R.id.ic_settings;
      ImageView settingsIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logoImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.settingstext;
      TextView settingsText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      // Requires rootView to be a ConstraintLayout; any other type throws ClassCastException here.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new SettingsToolbarBinding(backIcon, filterIcon, resetIcon, settingsIcon, logoImage,
          settingsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
