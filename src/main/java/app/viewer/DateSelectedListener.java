/*
 * Callback that receives a picked date as a Number of epoch milliseconds and stores it on the
 * recordings fragment. The kind chosen at construction selects the target: 0 writes startDate and
 * the dateText view of the setup dialog binding, and any other value writes endDate and
 * endDateText. The fragment and binding are held directly, so the callback writes into whichever
 * instances it was built with.
 */
package app.viewer;

import app.ui.binding.RecordingsSetupDialogBinding;

import org.joda.time.DateTime;

public final class DateSelectedListener extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final RecordingsFragment recordingsFragment;
    public final RecordingsSetupDialogBinding binding;

    public DateSelectedListener(RecordingsFragment recordingsFragment, RecordingsSetupDialogBinding binding, int kind) {
        super(1);
        this.kind = kind;
        this.recordingsFragment = recordingsFragment;
        this.binding = binding;
    }

    @Override
    public final Object invoke(Object value) {
        int i = this.kind;
        // The cast throws ClassCastException for anything other than a Number, and longValue drops
        // any fractional part.
        Number number = (Number) value;
        switch (i) {
            case 0: {
                long time = number.longValue();
                recordingsFragment.startDate = time;
                binding.dateText.setText(new DateTime(time).toString("dd.MM.yyy"));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                long time2 = number.longValue();
                recordingsFragment.endDate = time2;
                binding.endDateText.setText(new DateTime(time2).toString("dd.MM.yyy"));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
