/*
 * Binds a three-section row (top, middle, bottom) with a switch, an image and several text views.
 * bind looks up nine views by id under a root view, fails fast with the missing view's resource
 * name, and otherwise calls the first constructor. The second constructor fills the same fields
 * from a different set of widgets, including a nested SettingsToolbarBinding, which is why
 * topSection is typed Object. Three fields are aliases of others, so those views are reachable
 * under two names each.
 */
package app.ui.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.videosoft.android.encoder.R;

public final class SectionedFieldBinding {
  public final TextView botTb;

  /**
   * Typed View rather than ConstraintLayout because the second constructor stores an
   * AutoCompleteTextView here. In that case midSection and fieldImage also hold an EditText and an
   * AutoCompleteTextView.
   */
  public final View bottomSection;

  public final View fieldImage;

  public final SwitchCompat fieldSw;

  public final TextView fieldText;

  public final View midSection;

  public final TextView midTv;

  public final Object topSection;

  public final TextView topTv;

  // The names the settings screens read: fieldSwitch = fieldSw, middleSection = midSection, topText = topTv.
  public final SwitchCompat fieldSwitch;

  public final View middleSection;

  public final TextView topText;

  public SectionedFieldBinding(TextView botTb, ConstraintLayout bottomSection,
      ImageView fieldImage, SwitchCompat fieldSw, TextView fieldText,
      ConstraintLayout midSection, TextView midTv, ConstraintLayout topSection, TextView topTv) {
    this.botTb = botTb;
    this.bottomSection = bottomSection;
    this.fieldImage = fieldImage;
    this.fieldSw = fieldSw;
    this.fieldText = fieldText;
    this.midSection = midSection;
    this.midTv = midTv;
    this.topSection = topSection;
    this.topTv = topTv;
    this.fieldSwitch = fieldSw;
    this.middleSection = midSection;
    this.topText = topTv;
  }

  /**
   * Arguments are assigned by parameter name here, not by position: the second parameter, fieldSw,
   * lands in fieldSw and fieldSwitch, and the nested toolbar binding becomes topSection.
   */
  public SectionedFieldBinding(ConstraintLayout layout, SwitchCompat fieldSw,
      AutoCompleteTextView bottomSection, EditText midSection, AutoCompleteTextView fieldImage,
      SettingsToolbarBinding topSection, TextView botTb, TextView fieldText, TextView midTv,
      TextView topTv) {
    this.fieldSw = fieldSw;
    this.bottomSection = bottomSection;
    this.midSection = midSection;
    this.fieldImage = fieldImage;
    this.topSection = topSection;
    this.botTb = botTb;
    this.fieldText = fieldText;
    this.midTv = midTv;
    this.topTv = topTv;
    this.fieldSwitch = fieldSw;
    this.middleSection = midSection;
    this.topText = topTv;
  }

  /**
   * Searches rootView's descendants for the nine ids in a fixed order and stops at the first null.
   * id always tracks the last id tried, so the exception names the first view that is absent. On
   * success the returned fields point at the views found under rootView.
   */
  public static SectionedFieldBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bot_tb;
      TextView botTb = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (botTb == null) {
        break missingId;
      }

      id = R.id.bottom_section;
      ConstraintLayout bottomSection =
          (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = R.id.field_image;
      ImageView fieldImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fieldImage == null) {
        break missingId;
      }

      id = R.id.field_sw;
      SwitchCompat fieldSw = (SwitchCompat) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fieldSw == null) {
        break missingId;
      }

      id = R.id.field_text;
      TextView fieldText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fieldText == null) {
        break missingId;
      }

      id = R.id.mid_section;
      ConstraintLayout midSection =
          (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (midSection == null) {
        break missingId;
      }

      id = R.id.mid_tv;
      TextView midTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (midTv == null) {
        break missingId;
      }

      id = R.id.top_section;
      ConstraintLayout topSection =
          (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topSection == null) {
        break missingId;
      }

      id = R.id.top_tv;
      TextView topTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, so bind accepts
      // only that root type.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new SectionedFieldBinding(botTb, bottomSection, fieldImage,
          fieldSw, fieldText, midSection, midTv, topSection, topTv);
    }
    // Example: with field_sw missing, the lookups stop right after field_image succeeds. id then
    // equals R.id.field_sw, and the message ends in its full resource name, such as
    // package:id/field_sw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
