package app.dispatch;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.binding.SettingsToolbarBinding;

/**
 * Merged binding. Fields are typed Object where constructors store different kinds of views;
 * readers cast to the type the constructor they used stored. Kind 19 is the coding-profile cell
 * (content, text), kind 20 the server cell (root, text); the four-view constructor is
 * fragment_viewer_main, whose overlay is both loadingView and setupPanel.
 */
public final class DateTimeSetupBinding {
  public final Object root;

  public final Object content;

  public final Object text;

  public final Object loadingView;

  public final SettingsToolbarBinding toolbar;

  public final panels.LoadingOverlayBinding setupPanel;

  /** The RTSP source settings screen's views (app.ui.views.CamerasSettingsViews). */
  public final Object views;

  /** dialog_datetime_setup: the date and time to play a recording from. */
  public TextView dateText;

  public TextView timeText;

  public DateTimeSetupBinding(ConstraintLayout root, View cancelButton, View okButton, View dateIcon,
      TextView dateText, View timeIcon, TextView timeText) {
    this(root, (app.ui.views.CamerasSettingsViews) null);
    this.dateText = dateText;
    this.timeText = timeText;
  }

  public DateTimeSetupBinding(int kind, View root, TextView text) {
    this.root = root;
    this.content = root;
    this.text = text;
    this.loadingView = null;
    this.toolbar = null;
    this.setupPanel = null;
    this.views = null;
  }

  public DateTimeSetupBinding(ConstraintLayout root, SettingsToolbarBinding toolbar,
      panels.LoadingOverlayBinding setupPanel, View content) {
    this.root = root;
    this.content = content;
    this.text = null;
    this.loadingView = setupPanel;
    this.toolbar = toolbar;
    this.setupPanel = setupPanel;
    this.views = null;
  }

  /** The RTSP source settings screen (EncoderSettingsCamerasFragment). */
  public DateTimeSetupBinding(ConstraintLayout root, app.ui.views.CamerasSettingsViews views) {
    this.root = root;
    this.content = root;
    this.text = null;
    this.loadingView = null;
    this.toolbar = null;
    this.setupPanel = null;
    this.views = views;
  }
}
