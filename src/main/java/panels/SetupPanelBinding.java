package panels;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Binding of the loading overlay over the viewer's main screen: the dimming frame, its spinner
 * and its cancel button.
 */
public final class SetupPanelBinding {
  public final FrameLayout overlay;

  public final ProgressBar showAll;

  public final Button actionView;

  public SetupPanelBinding(FrameLayout overlay, ProgressBar showAll, Button actionView) {
    this.overlay = overlay;
    this.showAll = showAll;
    this.actionView = actionView;
  }
}
