/*
 * Holds the views of a scrollable form: a button, a scroll view, plain and autocomplete text
 * fields, a text-input wrapper, and a row with its label. The constructor copies its parameters
 * into fields with different names, so the field a view ends up in is fixed by argument position,
 * not by the parameter's name.
 */
package app.ui.binding;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class ScrollFormBinding {
  public final ConstraintLayout rootView;

  public final Button loginButton;

  public final ScrollView scrollView;

  public final EditText portInput;

  public final AutoCompleteTextView hostInput;

  public final AutoCompleteTextView encryptionInput;

  public final EditText userInput;

  public final EditText passwordInput;

  public final TextInputLayout passwordLayout;

  public final LinearLayout yearsLay;

  public final TextView yearsTv;

  public ScrollFormBinding(ConstraintLayout rootView, Button applyButton,
      ScrollView dialog, EditText fromDate,
      TextInputLayout fromDateLabel, AutoCompleteTextView fromTime,
      TextInputLayout loadDataLabel, AutoCompleteTextView month,
      TextInputLayout numberLabel, EditText number,
      EditText years,
      TextInputLayout yearsLabel, LinearLayout yearsLay,
      TextView yearsTv) {
    this.rootView = rootView;
    this.loginButton = applyButton;
    this.scrollView = dialog;
    // Position mapping: fromDate goes to portInput, fromTime to hostInput, month to
    // encryptionInput, number to userInput, years to passwordInput, and yearsLabel to
    // passwordLayout.
    this.portInput = fromDate;
    this.hostInput = fromTime;
    this.encryptionInput = month;
    this.userInput = number;
    this.passwordInput = years;
    this.passwordLayout = yearsLabel;
    this.yearsLay = yearsLay;
    this.yearsTv = yearsTv;
  }
}
