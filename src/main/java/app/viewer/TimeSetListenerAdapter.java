/*
 * Forwards a time picker's result to a Kotlin two-argument function as boxed hour and minute
 * values. Both mode branches behave the same.
 */
package app.viewer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TimeSetListenerAdapter implements TimePickerDialog.OnTimeSetListener {
    public final Function2 callback;
    public final int mode;

    public TimeSetListenerAdapter(Lambda callback, int mode) {
        this.mode = mode;
        // The cast throws ClassCastException at construction if the lambda is not a Function2.
        this.callback = (Function2) callback;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        switch (this.mode) {
            case 0:
                Function2 tsListener = this.callback;
                Intrinsics.checkNotNullParameter(tsListener, "$tsListener");
                // The hour arrives as 0 to 23 whatever the picker's display, so 3:15 pm arrives as
                // (15, 15).
                tsListener.invoke(Integer.valueOf(hour), Integer.valueOf(minute));
                return;
            default:
                Function2 tsListener2 = this.callback;
                Intrinsics.checkNotNullParameter(tsListener2, "$tsListener");
                tsListener2.invoke(Integer.valueOf(hour), Integer.valueOf(minute));
                return;
        }
    }
}
