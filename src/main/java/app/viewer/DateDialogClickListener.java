/*
 * Click handler for the two date icons of the recordings setup dialog on the events screen. Each
 * click opens the fragment's date picker and hands it a DatePickedAction holding the same fragment
 * and dialog binding. That action then writes the chosen date into the matching field: variant 0
 * fills the start date, and any other value fills the end date.
 */
package app.viewer;

import android.view.View;

import app.ui.binding.RecordingsSetupDialogBinding;

import com.videosoft.android.viewer.view.ViewerEventsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DateDialogClickListener implements View.OnClickListener {
    /**
     * Picks the dialog field that the chosen date goes to; only 0 is told apart, and every other
     * value behaves like 1.
     */
    public final int variant;
    public final ViewerEventsFragment fragment;
    public final RecordingsSetupDialogBinding diagView;

    public DateDialogClickListener(ViewerEventsFragment viewerEventsFragment, RecordingsSetupDialogBinding recordingsSetupDialogBinding, int variant) {
        this.variant = variant;
        this.fragment = viewerEventsFragment;
        this.diagView = recordingsSetupDialogBinding;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        RecordingsSetupDialogBinding recordingsSetupDialogBinding = this.diagView;
        ViewerEventsFragment viewerEventsFragment = this.fragment;
        switch (variant) {
            case 0:
                Intrinsics.checkNotNullParameter(viewerEventsFragment, "this$0");
                Intrinsics.checkNotNullParameter(recordingsSetupDialogBinding, "$diagView");
                viewerEventsFragment.showDatePicker(new DatePickedAction(viewerEventsFragment, recordingsSetupDialogBinding, 0));
                return;
            default:
                Intrinsics.checkNotNullParameter(viewerEventsFragment, "this$0");
                Intrinsics.checkNotNullParameter(recordingsSetupDialogBinding, "$diagView");
                // The literal 1 is passed rather than this.variant, so every non-zero variant
                // arrives at DatePickedAction as 1.
                viewerEventsFragment.showDatePicker(new DatePickedAction(viewerEventsFragment, recordingsSetupDialogBinding, 1));
                return;
        }
    }
}
