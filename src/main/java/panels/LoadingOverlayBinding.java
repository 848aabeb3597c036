package panels;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Binding of the loading overlay over the viewer's main screen: the dimming frame, its spinner
 * and its cancel button.
 */
public final class LoadingOverlayBinding {
  public final FrameLayout overlay;

  public final ProgressBar progressBar;

  public final Button cancelButton;

  public LoadingOverlayBinding(FrameLayout overlay, ProgressBar progressBar, Button cancelButton) {
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.cancelButton = cancelButton;
  }
}
