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

  public final Button applyButton;

  public final ScrollView dialog;

  public final EditText fromDate;

  public final AutoCompleteTextView fromTime;

  public final AutoCompleteTextView month;

  public final EditText number;

  public final EditText years;

  public final TextInputLayout yearsLabel;

  public final LinearLayout yearsLay;

  public final TextView yearsTv;

  /**
   * Arguments are positional, and several share a type: fromDate, number and years are EditTexts,
   * and four parameters are TextInputLayouts, so swapping two still compiles. numberLabel comes
   * before number, while yearsLabel follows years.
   */
  public ScrollFormBinding(ConstraintLayout rootView, Button applyButton,
      ScrollView dialog, EditText fromDate,
      TextInputLayout fromDateLabel, AutoCompleteTextView fromTime,
      TextInputLayout loadDataLabel, AutoCompleteTextView month,
      TextInputLayout numberLabel, EditText number,
      EditText years,
      TextInputLayout yearsLabel, LinearLayout yearsLay,
      TextView yearsTv) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.dialog = dialog;
    this.fromDate = fromDate;
    this.fromTime = fromTime;
    this.month = month;
    this.number = number;
    this.years = years;
    this.yearsLabel = yearsLabel;
    this.yearsLay = yearsLay;
    this.yearsTv = yearsTv;
  }
}
