/*
 * Click handler for the date-and-time dialog, where mode chooses the action. Mode 0 combines the
 * fragment's selectedDate with the hours:minutes text in the binding, passes the result to goTo
 * and closes the dialog. Mode 1 opens a date picker limited to dates up to now, and any other mode
 * opens a time picker. The pickers report through DateSetListenerAdapter and
 * TimeSetListenerAdapter to lambdas that receive the fragment and binding.
 */
package app.viewer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.dispatch.DateTimeSetupBinding;
import kotlin.jvm.internal.Intrinsics;

public final class ViewerDialogClickListener implements View.OnClickListener {
    public final VideoViewerFragment fragment;
    public final DateTimeSetupBinding binding;
    public final int mode;

    public ViewerDialogClickListener(VideoViewerFragment fragment, DateTimeSetupBinding dialogView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.binding = dialogView;
    }

    @Override
    public final void onClick(View view) {
        VideoViewerFragment fragment;
        DateTimeSetupBinding dialogView;
        switch (this.mode) {
            case 0:
                fragment = this.fragment;
                dialogView = this.binding;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(dialogView, "$dialogView");
                long baseTime = fragment.selectedDate;
                TextView textView = (TextView) dialogView.timeText;
                String time = textView.getText().toString();
                Intrinsics.checkNotNullParameter(time, "time");
                // The text must hold a colon with integers on both sides. Otherwise parseInt
                // throws NumberFormatException or parts.get(1) throws IndexOutOfBoundsException.
                List parts = kotlin.text.StringsKt.split(time, new String[]{":"}, false, 0);
                // The hours and minutes are added to selectedDate as a UTC DateTime; with text
                // 14:30 the result is selectedDate plus 14 hours and 30 minutes.
                DateTime dt = new DateTime(baseTime).withZone(DateTimeZone.UTC);
                int hours = Integer.parseInt((String) parts.get(0));
                if (hours != 0) {
                    dt = dt.withMillis(dt.getChronology().hours().add(dt.getMillis(), hours));
                }
                fragment.goTo(dt.plusMinutes(Integer.parseInt((String) parts.get(1))));
                // fragment.dialog must already be set; if it is null,
                // UninitializedPropertyAccessException is thrown after goTo has already run.
                Dialog dialog = fragment.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            case 1:
                fragment = this.fragment;
                dialogView = this.binding;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(dialogView, "$dialogView");
                VideoViewerLambda callback = new VideoViewerLambda(0, fragment, dialogView);
                DatePickerDialog.OnDateSetListener onDateSetListener = new DateSetListenerAdapter(0, callback);
                Calendar nowCalendar = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the picker opens
                // on today's date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(fragment.requireContext(), onDateSetListener, nowCalendar.get(1), nowCalendar.get(2), nowCalendar.get(5));
                // Later dates are blocked by setting the maximum to the current instant.
                datePickerDialog.getDatePicker().setMaxDate(nowCalendar.getTime().getTime());
                datePickerDialog.show();
                return;
            default:
                fragment = this.fragment;
                dialogView = this.binding;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(dialogView, "$dialogView");
                TimeLabelLambda tsListener = new TimeLabelLambda(fragment, dialogView, 0);
                TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimeSetListenerAdapter(tsListener, 0);
                DateTime now = new DateTime();
                // The hour and minute come from the current time in the default zone.
                int currentHour = now.getChronology().hourOfDay().get(now.getMillis());
                DateTime now2 = new DateTime();
                int minutes = now2.getChronology().minuteOfHour().get(now2.getMillis());
                // The final false makes the picker use a 12-hour display, but the callback still
                // receives an hour from 0 to 23.
                new TimePickerDialog(fragment.getContext(), onTimeSetListener, currentHour, minutes, false).show();
                return;
        }
    }
}
