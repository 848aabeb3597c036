package app.ui.binding;

import android.view.View;

/** The loading panel over the stream details screen: a dimming overlay with a progress bar and a button. */
public final class LoadingPanelBinding {
  public final View overlay;
  public final View progressBar;
  public final View actionButton;

  public LoadingPanelBinding(View overlay, View progressBar, View actionButton) {
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.actionButton = actionButton;
  }
}
