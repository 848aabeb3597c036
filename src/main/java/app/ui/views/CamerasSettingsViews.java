package app.ui.views;

import androidx.appcompat.widget.SwitchCompat;

/** Views of the boot settings screen: the master switch and the two start modes. */
public final class CamerasSettingsViews {
  public final SwitchCompat bootMaster;

  public final SwitchCompat bootSwitch;

  public final SwitchCompat streamSwitch;

  public CamerasSettingsViews(SwitchCompat bootMaster, SwitchCompat bootSwitch, SwitchCompat streamSwitch) {
    this.bootMaster = bootMaster;
    this.bootSwitch = bootSwitch;
    this.streamSwitch = streamSwitch;
  }
}
