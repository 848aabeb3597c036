/*
 * Holds a spinner, five EditText fields named for two coordinate pairs and a text size, three rows
 * that group them, and a nested SettingsToolbarBinding. The constructor copies each argument into
 * the field of the same name and performs no lookup or validation. A null argument therefore stays
 * null in its field.
 */
package app.ui.binding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SpinnerFormBinding {
  public final Spinner comboBox;

  public final EditText etCoordinate1X;

  public final EditText etCoordinate1Y;

  public final EditText etCoordinate2X;

  public final EditText etCoordinate2Y;

  public final EditText etCoordinateTextSize;

  public final LinearLayout firstTwoLines;

  public final SettingsToolbarBinding includedComboBox;

  public final LinearLayout secondCoordinate;

  public final LinearLayout textSize;

  public SpinnerFormBinding(ConstraintLayout rootView, Spinner comboBox,
      EditText etCoordinate1X, EditText etCoordinate1Y,
      EditText etCoordinate2X, EditText etCoordinate2Y,
      EditText etCoordinateTextSize, LinearLayout firstTwoLines,
      SettingsToolbarBinding includedComboBox, LinearLayout secondCoordinate,
      LinearLayout textSize) {
    this.comboBox = comboBox;
    this.etCoordinate1X = etCoordinate1X;
    this.etCoordinate1Y = etCoordinate1Y;
    this.etCoordinate2X = etCoordinate2X;
    this.etCoordinate2Y = etCoordinate2Y;
    this.etCoordinateTextSize = etCoordinateTextSize;
    this.firstTwoLines = firstTwoLines;
    this.includedComboBox = includedComboBox;
    this.secondCoordinate = secondCoordinate;
    this.textSize = textSize;
  }
}
