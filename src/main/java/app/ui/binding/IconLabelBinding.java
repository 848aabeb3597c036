/*
 * Stores a root layout with one icon and one label; the two constructors take the icon and label
 * in opposite order but fill the same three fields.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class IconLabelBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView icon;

  public final TextView label;

  public IconLabelBinding(ConstraintLayout rootView, ImageView icon,
      TextView label) {
    this.rootLayout = rootView;
    this.icon = icon;
    this.label = label;
  }

  public IconLabelBinding(ConstraintLayout rootView, TextView label, ImageView icon) {
    this.rootLayout = rootView;
    this.label = label;
    this.icon = icon;
  }
}
