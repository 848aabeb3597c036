package views;

import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SwitchCompat;

/** Views of one RTSP source's screen: address, transport and the helper-camera flag. */
public final class CamerasSettingsViews {
  public final AutoCompleteTextView addressInput;

  public final AutoCompleteTextView transportInput;

  public final SwitchCompat ismohocSwitch;

  public CamerasSettingsViews(AutoCompleteTextView addressInput, AutoCompleteTextView transportInput,
      SwitchCompat ismohocSwitch) {
    this.addressInput = addressInput;
    this.transportInput = transportInput;
    this.ismohocSwitch = ismohocSwitch;
  }
}
