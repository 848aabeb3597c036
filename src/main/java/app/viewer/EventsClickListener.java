/*
 * Drives the date-range dialog on the events screen. Kind 0 builds and shows the dialog. It wires
 * the OK and Cancel buttons to new listeners of kinds 1 and 2, and the two date buttons to
 * DateDialogClickListener. Kind 1 requests events for the fragment's start and end dates and
 * dismisses; any other kind only dismisses. Kinds 1 and 2 rely on the dialog stored on the
 * fragment by kind 0, so they must run after it.
 */
package app.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerEventsFragment;

import org.joda.time.DateTime;

import app.ui.binding.RecordingsSetupDialogBinding;

public final class EventsClickListener implements View.OnClickListener {
   public final int kind;
   public final ViewerEventsFragment fragment;

   public EventsClickListener(ViewerEventsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      ViewerEventsFragment fragment = this.fragment;
      switch (this.kind) {
      case 0: {
         AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
         RecordingsSetupDialogBinding binding = RecordingsSetupDialogBinding.inflate(LayoutInflater.from(fragment.requireContext()));
         EventsClickListener okListener = new EventsClickListener(fragment, 1);
         binding.okButton.setOnClickListener(okListener);
         EventsClickListener cancelListener = new EventsClickListener(fragment, 2);
         binding.cancelButton.setOnClickListener(cancelListener);
         // Both dates come from the fragment fields, so reopening the dialog shows the last chosen
         // range.
         binding.startDateText.setText(new DateTime(fragment.startDate).toString("dd.MM.yyyy"));
         TextView endDateText = binding.endDateText;
         endDateText.setText(new DateTime(fragment.endDate).toString("dd.MM.yyyy"));
         TextView timeText = binding.timeText;
         // The current time is filled in even though the time views are hidden below.
         timeText.setText(new DateTime().toString("HH:mm"));
         DateDialogClickListener startListener = new DateDialogClickListener(fragment, binding, 0);
         binding.startDateButton.setOnClickListener(startListener);
         DateDialogClickListener endListener = new DateDialogClickListener(fragment, binding, 1);
         ImageView endDateButton = binding.endDateButton;
         endDateButton.setOnClickListener(endListener);
         binding.titleText.setText(fragment.getString(R.string.dialog_event_title));
         binding.dateLabel.setText(fragment.getString(R.string.dialog_event_date));
         // the events dialog picks a date range only, so the time views are hidden
         binding.timeLabel.setVisibility(View.GONE);
         binding.timeButton.setVisibility(View.GONE);
         timeText.setVisibility(View.GONE);
         binding.timeDivider.setVisibility(View.GONE);
         binding.timePanel.setVisibility(View.GONE);
         endDateText.setVisibility(View.VISIBLE);
         endDateButton.setVisibility(View.VISIBLE);
         builder.setView(binding.root);
         AlertDialog dialog = builder.create();
         // Stored on the fragment so the OK and Cancel listeners can dismiss this same dialog
         // later.
         fragment.dialog = dialog;
         dialog.show();
         return;
      }
      case 1: {
         // The dates are read when OK is clicked, so changes made through the date buttons while
         // the dialog was open are included.
         fragment.getViewModel().requestEventList(new DateTime(fragment.startDate), new DateTime(fragment.endDate));
         Dialog dialog = fragment.dialog;
         dialog.dismiss();
         // The chosen range is then saved on the view model as eventRangeStart and eventRangeEnd.
         fragment.getViewModel().eventRangeStart = fragment.startDate;
         fragment.getViewModel().eventRangeEnd = fragment.endDate;
         return;
      }
      default: {
         // Cancel only closes the dialog and leaves the fragment's dates as they are, so a later
         // reopen shows them again.
         Dialog dialog = fragment.dialog;
         dialog.dismiss();
         return;
      }
      }
   }
}
