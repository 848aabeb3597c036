/*
 * Gives several screens one shared set of seven slots: header, content, tabs, action button,
 * progress indicator, footer and setup panel. Each of the four constructors fills all seven slots,
 * but with different widget types. In the first every slot holds an ImageView, while the third
 * uses a TabLayout, a MaterialButton, a ProgressBar and nested bindings. headerLayout and
 * setupPanel are typed Object because some constructors store bindings rather than views there.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import app.ui.binding.LoadingPanelBinding;

public final class TabbedContentBinding {
  public final View contentLayout;

  public final Object headerLayout;

  public final View tabLayout;

  public final View actionButton;

  public final View progressBar;

  public final View footerLayout;

  public final Object setupPanel;

  /**
   * Parameter names do not match the slots they fill: rootView goes to contentLayout, titleText to
   * footerLayout, containerLayout to tabLayout, submitButton to actionButton, cloudAccountsPB to
   * progressBar, and recordLayout to setupPanel.
   */
  public TabbedContentBinding(ImageView headerLayout, ImageView rootView, ImageView titleText,
      ImageView containerLayout, ImageView submitButton, ImageView cloudAccountsPB,
      ImageView recordLayout) {
    this.headerLayout = headerLayout;
    this.contentLayout = rootView;
    this.footerLayout = titleText;
    this.tabLayout = containerLayout;
    this.actionButton = submitButton;
    this.progressBar = cloudAccountsPB;
    this.setupPanel = recordLayout;
  }

  public TabbedContentBinding(ConstraintLayout rootView, ImageView headerLayout,
      ImageView containerLayout, ImageView submitButton, ImageView cloudAccountsPB,
      ImageView recordLayout, ConstraintLayout titleText) {
    this.contentLayout = rootView;
    this.headerLayout = headerLayout;
    this.tabLayout = containerLayout;
    this.actionButton = submitButton;
    this.progressBar = cloudAccountsPB;
    this.setupPanel = recordLayout;
    this.footerLayout = titleText;
  }

  public TabbedContentBinding(ConstraintLayout rootView,
      TabLayout containerLayout, SettingsToolbarBinding headerLayout,
      MaterialButton submitButton, ProgressBar cloudAccountsPB,
      ConstraintLayout titleText, LoadingPanelBinding recordLayout) {
    this.contentLayout = rootView;
    this.tabLayout = containerLayout;
    this.headerLayout = headerLayout;
    this.actionButton = submitButton;
    this.progressBar = cloudAccountsPB;
    this.footerLayout = titleText;
    this.setupPanel = recordLayout;
  }

  /**
   * contentLayout receives the third parameter, rootView, rather than the leading layout argument.
   * In this variant progressBar holds a TextView and setupPanel a TextView.
   */
  public TabbedContentBinding(ConstraintLayout layout, SettingsToolbarBinding headerLayout,
      ConstraintLayout rootView, TextView submitButton, ConstraintLayout titleText,
      TextView cloudAccountsPB, ConstraintLayout containerLayout, TextView recordLayout) {
    this.headerLayout = headerLayout;
    this.contentLayout = rootView;
    this.actionButton = submitButton;
    this.footerLayout = titleText;
    this.progressBar = cloudAccountsPB;
    this.tabLayout = containerLayout;
    this.setupPanel = recordLayout;
  }
}
