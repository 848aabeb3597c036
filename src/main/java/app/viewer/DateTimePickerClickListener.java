/*
 * Handles clicks on the date and time fields of the recordings setup dialog, choosing what to do
 * from the type code given at construction. Type 0 and any type other than 1 open the fragment's
 * date picker, with a DateSelectedListener of type 0 or 1. Type 1 opens a TimePickerDialog set to
 * the current hour and minute, and the chosen time goes through TimeSetListenerAdapter to
 * TimeLabelLambda, both built with type 1.
 */
package app.viewer;

import android.app.TimePickerDialog;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import app.ui.binding.RecordingsSetupDialogBinding;

import kotlin.jvm.internal.Intrinsics;

public final class DateTimePickerClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the first date listener, 1 for the time picker, and any
     * other value for the second date listener.
     */
    public final int type;
    public final RecordingsFragment fragment;
    public final RecordingsSetupDialogBinding diagView;

    public DateTimePickerClickListener(RecordingsFragment fragment, RecordingsSetupDialogBinding diagView, int type) {
        this.type = type;
        this.fragment = fragment;
        this.diagView = diagView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View formField) {
        switch (this.type) {
            case 0: {
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecordingsSetupDialogBinding diagView = this.diagView;
                Intrinsics.checkNotNullParameter(diagView, "$diagView");
                fragment.showDatePicker(new DateSelectedListener(fragment, diagView, 0));
                return;
            }
            case 1: {
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecordingsSetupDialogBinding diagView = this.diagView;
                Intrinsics.checkNotNullParameter(diagView, "$diagView");
                TimeLabelLambda callback = new TimeLabelLambda(fragment, diagView, 1);
                TimeSetListenerAdapter listener = new TimeSetListenerAdapter(callback, 1);
                BaseDateTime now;
                BaseDateTime now2;
                // Hour and minute come from two separate DateTime instances in the default zone.
                // The final false makes the dialog use 12-hour mode instead of 24-hour.
                new TimePickerDialog(fragment.getContext(), listener, (now = new DateTime()).getChronology().hourOfDay().get(now.getMillis()),
                        (now2 = new DateTime()).getChronology().minuteOfHour().get(now2.getMillis()), false).show();
                return;
            }
            default: {
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecordingsSetupDialogBinding diagView = this.diagView;
                Intrinsics.checkNotNullParameter(diagView, "$diagView");
                fragment.showDatePicker(new DateSelectedListener(fragment, diagView, 1));
                return;
            }
        }
    }
}
