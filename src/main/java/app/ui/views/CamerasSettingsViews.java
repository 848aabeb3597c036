package app.ui.views;

import android.view.View;

/**
 * Views of two encoder settings screens: the boot screen (master, bootSwitch, streamSwitch) and
 * one RTSP source (addressInput, transportInput, ismohocSwitch). Fields a screen lacks are null.
 */
public final class CamerasSettingsViews {
  public final View root;
  public final View masterSwitch;
  public final View bootSwitch;
  public final View streamSwitch;
  public final View addressInput;
  public final View transportInput;
  public final View ismohocSwitch;

  /** The boot screen. */
  public CamerasSettingsViews(View root, View masterSwitch, View bootSwitch, View streamSwitch) {
    this.root = root;
    this.masterSwitch = masterSwitch;
    this.bootSwitch = bootSwitch;
    this.streamSwitch = streamSwitch;
    this.addressInput = null;
    this.transportInput = null;
    this.ismohocSwitch = null;
  }

  /** One RTSP source: its address, transport and "mohoc" switch. */
  public CamerasSettingsViews(View root, View addressInput, View transportInput, View ismohocSwitch, boolean rtspSource) {
    this.root = root;
    this.masterSwitch = null;
    this.bootSwitch = null;
    this.streamSwitch = null;
    this.addressInput = addressInput;
    this.transportInput = transportInput;
    this.ismohocSwitch = ismohocSwitch;
  }
}
