package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import layouts.SetupPanelBinding;

/**
 * Fields are View or Object so four constructors can store different types. headerLayout and
 * recordLayout may hold bindings rather than views, so check the type before casting.
 */
public final class TabbedContentBinding {
  public final View rootView;

  public final Object headerLayout;

  public final View containerLayout;

  public final View submitButton;

  public final View cloudAccountsPB;

  public final View titleText;

  public final Object recordLayout;

  /** The record control bar's record and torch buttons (first constructor). */
  public View actionButton;

  public View contentLayout;

  /**
   * Arguments bind by name, not position. headerLayout comes first and rootView second, unlike in
   * the other constructors.
   */
  public TabbedContentBinding(ImageView headerLayout, ImageView rootView, ImageView titleText,
      ImageView containerLayout, ImageView submitButton, ImageView cloudAccountsPB,
      ImageView recordLayout) {
    this.headerLayout = headerLayout;
    this.rootView = rootView;
    this.titleText = titleText;
    this.containerLayout = containerLayout;
    this.submitButton = submitButton;
    this.cloudAccountsPB = cloudAccountsPB;
    this.recordLayout = recordLayout;
    this.actionButton = headerLayout;
    this.contentLayout = rootView;
  }

  public TabbedContentBinding(ConstraintLayout rootView, ImageView headerLayout,
      ImageView containerLayout, ImageView submitButton, ImageView cloudAccountsPB,
      ImageView recordLayout, ConstraintLayout titleText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.containerLayout = containerLayout;
    this.submitButton = submitButton;
    this.cloudAccountsPB = cloudAccountsPB;
    this.recordLayout = recordLayout;
    this.titleText = titleText;
  }

  public TabbedContentBinding(ConstraintLayout rootView,
      TabLayout containerLayout, SettingsToolbarBinding headerLayout,
      MaterialButton submitButton, ProgressBar cloudAccountsPB,
      ConstraintLayout titleText, SetupPanelBinding recordLayout) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.headerLayout = headerLayout;
    this.submitButton = submitButton;
    this.cloudAccountsPB = cloudAccountsPB;
    this.titleText = titleText;
    this.recordLayout = recordLayout;
  }

  /**
   * rootView takes the third argument here and headerLayout the second, so callers must follow
   * this order rather than the field order.
   */
  public TabbedContentBinding(ConstraintLayout layout, SettingsToolbarBinding headerLayout,
      ConstraintLayout rootView, TextView submitButton, ConstraintLayout titleText,
      TextView cloudAccountsPB, ConstraintLayout containerLayout, TextView recordLayout) {
    this.headerLayout = headerLayout;
    this.rootView = rootView;
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.cloudAccountsPB = cloudAccountsPB;
    this.containerLayout = containerLayout;
    this.recordLayout = recordLayout;
  }
}
