/*
 * Inflates the recordings setup dialog layout and exposes its thirteen child views, plus the root,
 * as final fields. inflate looks up each required view by id in a fixed order. If any view is
 * absent it throws with that view's resource name rather than returning a partial binding. The
 * constructor stores each view under its layout-derived name, and several of them also under alias
 * names, so some fields share one view object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.videosoft.android.encoder.R;

public final class RecordingsSetupDialogBinding {
  public final ConstraintLayout root;

  public final MaterialButton cancelButton;

  public final MaterialButton okButton;

  public final MaterialButton cameraSelector;

  public final ImageView dateIcon;

  public final TextView dateText;

  public final TextView endDateText;

  public final ImageView endIcon;

  public final TextView startTitle;

  public final ImageView timeIcon;

  public final EditText timeSpanInput;

  public final TextView timeSpanText;

  public final TextView timeText;

  public final TextView titleTv;

  // The events dialog reads the same views under these names.
  public final TextView startDateText;

  public final ImageView startDateButton;

  public final ImageView endDateButton;

  public final ImageView timeButton;

  public final TextView titleText;

  public final TextView dateLabel;

  public final TextView timeLabel;

  public final View timePanel;

  public final View timeDivider;

  public RecordingsSetupDialogBinding(ConstraintLayout rootView, MaterialButton btnCancel,
      MaterialButton btnOk, MaterialButton cameraSelector, ImageView dateIcon, TextView dateTv,
      TextView endDateTv, ImageView endIcon, TextView startTitle, ImageView timeIcon,
      EditText timeSpanEt, TextView timeSpanTv, TextView timeTv, TextView titleTv) {
    this.root = rootView;
    this.cancelButton = btnCancel;
    this.okButton = btnOk;
    this.cameraSelector = cameraSelector;
    this.dateIcon = dateIcon;
    this.dateText = dateTv;
    this.endDateText = endDateTv;
    this.endIcon = endIcon;
    this.startTitle = startTitle;
    this.timeIcon = timeIcon;
    this.timeSpanInput = timeSpanEt;
    this.timeSpanText = timeSpanTv;
    this.timeText = timeTv;
    this.titleTv = titleTv;
    // Alias assignments hold the same objects as the fields above, so a change made through one
    // name shows through the other. timeIcon ends up in three fields: timeIcon, timeButton and
    // timeDivider.
    this.startDateText = dateTv;
    this.startDateButton = dateIcon;
    this.endDateButton = endIcon;
    this.timeButton = timeIcon;
    this.titleText = titleTv;
    this.dateLabel = startTitle;
    this.timeLabel = timeSpanTv;
    this.timePanel = timeSpanEt;
    this.timeDivider = timeIcon;
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the returned root is detached and the
   * caller must add it to a dialog or window. Layout params declared on the layout's root element
   * are not applied by this call.
   */
  public static RecordingsSetupDialogBinding inflate(LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.dialog_recordings_setup, null, false);
    // id always holds the id most recently looked up, so after a break it names exactly the view
    // that was missing.
    int id;
    // Labeled block: any null lookup breaks out to the exception path after it. The return inside
    // runs only when all thirteen lookups succeed.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById searches rootView's descendants for the id and yields null when none
      // matches. The cast assumes the layout declares that id on a MaterialButton.
      MaterialButton btnCancel = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      MaterialButton btnOk = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.camera_selector;
      MaterialButton cameraSelector =
          (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cameraSelector == null) {
        break missingId;
      }

      id = R.id.date_icon;
      ImageView dateIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dateIcon == null) {
        break missingId;
      }

      id = R.id.date_tv;
      TextView dateTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dateTv == null) {
        break missingId;
      }

      id = R.id.end_date_tv;
      TextView endDateTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (endDateTv == null) {
        break missingId;
      }

      id = R.id.end_icon;
      ImageView endIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.start_title;
      TextView startTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (startTitle == null) {
        break missingId;
      }

      id = R.id.time_icon;
      ImageView timeIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.timeSpan_et;
      EditText timeSpanEt = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeSpanEt == null) {
        break missingId;
      }

      id = R.id.timeSpan_tv;
      TextView timeSpanTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeSpanTv == null) {
        break missingId;
      }

      id = R.id.time_tv;
      TextView timeTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Casting rootView requires the dialog layout's root element to be a ConstraintLayout; any
      // other type throws ClassCastException here.
      return new RecordingsSetupDialogBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          cameraSelector, dateIcon, dateTv, endDateTv, endIcon, startTitle, timeIcon, timeSpanEt,
          timeSpanTv, timeTv, titleTv);
    }
    // Example: if time_tv is absent, id still holds R.id.time_tv. getResourceName then returns its
    // full name in the form package:id/time_tv, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
