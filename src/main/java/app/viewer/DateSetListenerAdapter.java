/*
 * Adapts a date picker's callback to a Kotlin one-argument function. When the user confirms a
 * date, the year, month and day become the epoch milliseconds of that day's midnight, and that
 * value is passed to the stored callback. Every mode value takes the same path.
 */
package app.viewer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DateSetListenerAdapter implements DatePickerDialog.OnDateSetListener {
    public final Function1 callback;
    public final int mode;

    public DateSetListenerAdapter(int mode, Function1 callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        switch (this.mode) {
            case 0:
                Function1 tsListener = this.callback;
                Intrinsics.checkNotNullParameter(tsListener, "$tsListener");
                // DatePicker months start at 0 and Joda months start at 1, hence month + 1.
                // Picking 15 March gives month 2 and DateTime(year, 3, 15, 0, 0) in the default
                // time zone.
                tsListener.invoke(new DateTime(year, month + 1, dayOfMonth, 0, 0).getMillis());
                return;
            case 1:
                Function1 tsListener2 = this.callback;
                Intrinsics.checkNotNullParameter(tsListener2, "$tsListener");
                tsListener2.invoke(new DateTime(year, month + 1, dayOfMonth, 0, 0).getMillis());
                return;
            default:
                Function1 tsListener3 = this.callback;
                Intrinsics.checkNotNullParameter(tsListener3, "$tsListener");
                tsListener3.invoke(new DateTime(year, month + 1, dayOfMonth, 0, 0).getMillis());
                return;
        }
    }
}
