/*
 * Takes the epoch-millisecond value chosen in the events screen's date picker and stores it on the
 * fragment as the start or end of the search range. It then shows that value in the dialog as
 * day.month.year. DateDialogClickListener creates it with variant 0 for the start field and 1 for
 * the end field.
 */
package app.viewer;

import app.ui.binding.RecordingsSetupDialogBinding;

import com.videosoft.android.viewer.view.ViewerEventsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

public final class DatePickedAction extends Lambda implements Function1 {
    public final int variant;
    public final ViewerEventsFragment fragment;
    public final RecordingsSetupDialogBinding diagView;

    public DatePickedAction(ViewerEventsFragment viewerEventsFragment, RecordingsSetupDialogBinding recordingsSetupDialogBinding, int variant) {
        super(1);
        this.variant = variant;
        this.fragment = viewerEventsFragment;
        this.diagView = recordingsSetupDialogBinding;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object value) {
        // The picker passes the time as a boxed Number; longValue accepts any Number subtype, and
        // a null argument would throw here.
        return invoke(((Number) value).longValue());
    }

    public final Unit invoke(long millis) {
        int variant = this.variant;
        RecordingsSetupDialogBinding recordingsSetupDialogBinding = this.diagView;
        ViewerEventsFragment viewerEventsFragment = this.fragment;
        switch (variant) {
            case 0:
                viewerEventsFragment.startDate = millis;
                // Joda formats in the device's default time zone, with two-digit day and month and
                // a four-digit year separated by dots, so the shown day follows local time rather
                // than UTC.
                recordingsSetupDialogBinding.dateText.setText(new DateTime(millis).toString("dd.MM.yyyy"));
                break;
            default:
                viewerEventsFragment.endDate = millis;
                recordingsSetupDialogBinding.endDateText.setText(new DateTime(millis).toString("dd.MM.yyyy"));
                break;
        }
        return Unit.INSTANCE;
    }
}
