/*
 * Puts the views of several different form-like layouts behind one set of generic field names, so
 * code can read firstInput or submitButton without knowing which layout produced them. Each of the
 * four constructors maps its own parameter list onto the same eight final fields. As a result, one
 * field may hold an EditText in one instance and an ImageView or a nested binding in another.
 * Readers of the View- and Object-typed fields must cast to whatever the chosen constructor
 * stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class FormBinding {
  /**
   * Typed Object because the fourth constructor stores a TabbedContentBinding here, which is not a
   * View. The other constructors store a Button, a ConstraintLayout or a SwitchCompat.
   */
  public final Object primaryButton;

  public final View firstInput;

  /**
   * Typed Object because the third constructor stores a SettingsToolbarBinding here. The other
   * constructors store an EditText or an ImageView.
   */
  public final Object secondInput;

  public final View secondDropdown;

  public final View firstDropdown;

  public final View containerLayout;

  public final TextView submitButton;

  public final TextView titleText;

  /** The record screen's flash panel (fourth constructor). */
  public View pnlFlash;

  public FormBinding(ConstraintLayout rootView, Button cancelButton,
      EditText cloudAccountName, EditText cloudAccountPassword,
      TextInputLayout cloudAccountPasswordCont,
      AutoCompleteTextView containerSelector,
      TextInputLayout containerSelectorCont,
      AutoCompleteTextView cryptographySelector,
      TextInputLayout cryptographySelectorCont, LinearLayout detailsFields,
      AppCompatButton exportButton, TextView messageText) {
    this.primaryButton = cancelButton;
    this.firstInput = cloudAccountName;
    this.secondInput = cloudAccountPassword;
    this.secondDropdown = containerSelector;
    this.firstDropdown = cryptographySelector;
    this.containerLayout = detailsFields;
    this.submitButton = exportButton;
    this.titleText = messageText;
  }

  /**
   * Here containerSelector, a ConstraintLayout, goes to firstDropdown, while cryptographySelector
   * goes to secondDropdown. That is the reverse of the first constructor's mapping, so a
   * parameter's name does not fix which field it lands in.
   */
  public FormBinding(ConstraintLayout cancelButton, TextView messageText,
      ConstraintLayout containerSelector, ImageView cloudAccountName,
      ImageView cloudAccountPassword, ImageView cryptographySelector, TextView detailsFields,
      TextView exportButton) {
    this.primaryButton = cancelButton;
    this.titleText = messageText;
    this.firstDropdown = containerSelector;
    this.firstInput = cloudAccountName;
    this.secondInput = cloudAccountPassword;
    this.secondDropdown = cryptographySelector;
    this.containerLayout = detailsFields;
    this.submitButton = exportButton;
  }

  public FormBinding(ConstraintLayout layout, SwitchCompat cancelButton,
      EditText cloudAccountName, TextView messageText, TextView detailsFields,
      TextView exportButton, SettingsToolbarBinding cloudAccountPassword,
      TextView containerSelector, TextView cryptographySelector) {
    this.primaryButton = cancelButton;
    this.firstInput = cloudAccountName;
    this.titleText = messageText;
    this.containerLayout = detailsFields;
    this.submitButton = exportButton;
    this.secondInput = cloudAccountPassword;
    this.secondDropdown = containerSelector;
    this.firstDropdown = cryptographySelector;
  }

  public FormBinding(ConstraintLayout layout, TabbedContentBinding cancelButton,
      ImageView cloudAccountName, ImageView cloudAccountPassword,
      FrameLayout containerSelector, FrameLayout cryptographySelector, TextView messageText,
      TextView detailsFields, TextView exportButton) {
    this.primaryButton = cancelButton;
    this.firstInput = cloudAccountName;
    this.secondInput = cloudAccountPassword;
    this.secondDropdown = containerSelector;
    this.firstDropdown = cryptographySelector;
    this.titleText = messageText;
    this.containerLayout = detailsFields;
    this.submitButton = exportButton;
    // The same FrameLayout is reachable as both firstDropdown and pnlFlash. Under the other three
    // constructors pnlFlash keeps its default null.
    this.pnlFlash = cryptographySelector;
  }
}
