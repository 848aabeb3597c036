/*
 * Handles the two buttons of the recordings setup dialog, and the constructor used fixes the type.
 * The form with the binding second gives type 0, and the form with the flag second gives type 1.
 * Type 0 validates the camera choice and time span. It then either downloads one recording or
 * requests the recording list over a day range, closes the dialog, marks the request as started,
 * and resets the stored dates to today. Type 1 shows a popup of All plus each device title and
 * passes the choice to DeviceMenuItemClickListener.
 */
package app.viewer;

import android.app.Dialog;
import android.text.Editable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.videosoft.android.combined.model.Devices;
import com.videosoft.android.encoder.R;

import org.joda.time.DateTime;

import app.model.RequestState;
import app.ui.binding.RecordingsSetupDialogBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RecordingsDialogListener implements View.OnClickListener {
    public final int type;
    public final RecordingsFragment fragment;
    public final RecordingsSetupDialogBinding diagView;
    /**
     * In type 0 this chooses between a single download and a date-range list request. In type 1 it
     * takes part in deciding whether the device popup opens.
     */
    public final boolean useCameraSelection;

    public RecordingsDialogListener(RecordingsFragment fragment, RecordingsSetupDialogBinding diagView, boolean useCameraSelection) {
        this.type = 0;
        this.fragment = fragment;
        this.diagView = diagView;
        this.useCameraSelection = useCameraSelection;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecordingsSetupDialogBinding diagView = this.diagView;
                Intrinsics.checkNotNullParameter(diagView, "$diagView");
                // -1 means no camera is chosen. That case, a blank span and a span above 15 all
                // fall through to the error toast at the end.
                if (fragment.selectedPosition != -1) {
                    EditText timeSpanInput = diagView.timeSpanInput;
                    Editable text = timeSpanInput.getText();
                    Intrinsics.checkNotNullExpressionValue(text, "diagView.timeSpanEt.text");
                    // The span is parsed here for the limit check and again for downloadRecording.
                    // Zero and negative numbers pass the check.
                    if (!StringsKt.isBlank(text) && Integer.parseInt(timeSpanInput.getText().toString()) <= 15) {
                        Dialog dialog;
                        if (!this.useCameraSelection) {
                            // This path uses only startDate and the time text; endDate is not
                            // read.
                            fragment.getViewModel().downloadRecording(fragment.startDate, diagView.timeText.getText().toString(),
                                    fragment.selectedPosition, Integer.parseInt(timeSpanInput.getText().toString()), "");
                            dialog = fragment.dialog;
                            if (dialog == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                                throw null;
                            }
                            dialog.dismiss();
                        } else {
                            long endDate = fragment.endDate;
                            long startDate = fragment.startDate;
                            // Equal dates pass, and only an end before the start gets a toast. In
                            // that case the dialog stays open and nothing is requested.
                            if (endDate < startDate) {
                                Toast.makeText(fragment.requireContext(), R.string.dialog_error, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // The range runs from the start of the start day to 23:59:59 on
                                // the end day. When both dates fall on the same day, the range
                                // covers that whole day.
                                fragment.dateStart = new DateTime(startDate).withTimeAtStartOfDay();
                                DateTime dateTime = new DateTime(fragment.endDate);
                                org.joda.time.Chronology dateTimeChronology = dateTime.getChronology();
                                // Last second (23:59:59) of the selected end day
                                long dateTimeLong = dateTimeChronology.withUTC()
                                        .getDateTimeMillis(dateTime.getChronology().year().get(dateTime.getMillis()), dateTime.getChronology().monthOfYear().get(dateTime.getMillis()),
                                        dateTime.getChronology().dayOfMonth().get(dateTime.getMillis()), 23, 59, 59, 0);
                                // The wall-clock 23:59:59 is built in UTC and then converted to an
                                // instant in the end date's own zone. The end date's millis act as
                                // the hint for ambiguous local times.
                                fragment.dateEnd = dateTime.withMillis(dateTimeChronology.getZone().convertLocalToUTC(dateTimeLong, false, dateTime.getMillis()));

                                ViewerViewModel vm = fragment.getViewModel();
                                int selectedPosition = fragment.selectedPosition;
                                // Popup position 0 is All and is sent as 0. Position n maps to
                                // device n-1, so position 2 sends the second device's number.
                                vm.requestRecordings(selectedPosition != 0
                                        ? ((Devices) fragment.getViewModel().getCapabilities().getDevices().get(fragment.selectedPosition - 1)).getNumber()
                                        : selectedPosition, fragment.dateStart, fragment.dateEnd);
                                dialog = fragment.dialog;
                                if (dialog == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                                    throw null;
                                }
                                dialog.dismiss();
                            }
                        }
                        // Reached only after a request was made and the dialog dismissed. Both
                        // dates are then reset to midnight today for the next dialog.
                        fragment.getViewModel().requestStateData.postValue(RequestState.REQUESTED);
                        fragment.endDate = fragment.startDate = new DateTime().withTimeAtStartOfDay().getMillis();
                        fragment.getViewModel().playbackData.postValue(Boolean.TRUE);
                        return;
                    }
                }
                Toast.makeText(fragment.requireContext(), R.string.dialog_error, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecordingsSetupDialogBinding diagView = this.diagView;
                Intrinsics.checkNotNullParameter(diagView, "$diagView");
                boolean allCamerasMode = fragment.isAllCamerasMode();
                boolean useCameraSelection = this.useCameraSelection;
                // The popup is skipped only when all-cameras mode is on and the camera selection
                // flag is set.
                if (!allCamerasMode || !useCameraSelection) {
                    PopupMenu popup = new PopupMenu(fragment.requireContext(), view);
                    popup.getMenu().add(0, 0, 0, "All");
                    int size = fragment.getViewModel().getCapabilities().getDevices().size();
                    int i = 0;
                    while (i < size) {
                        SpannableString title = new SpannableString(((Devices) fragment.getViewModel().getCapabilities().getDevices().get(i))
                                .getTitle());
                        Menu menu = popup.getMenu();
                        // Incrementing before add makes item ids start at 1, so id i+1 stands for
                        // device i and id 0 stays All. This matches the minus-one offset in type
                        // 0.
                        i++;
                        menu.add(0, i, 0, title);
                    }
                    popup.setOnMenuItemClickListener(new DeviceMenuItemClickListener(fragment, diagView, useCameraSelection));
                    popup.show();
                }
                return;
            }
        }
    }

    /**
     * The different parameter order is what selects this overload, which sets type 1.
     */
    public RecordingsDialogListener(RecordingsFragment fragment, boolean useCameraSelection, RecordingsSetupDialogBinding diagView) {
        this.type = 1;
        this.fragment = fragment;
        this.useCameraSelection = useCameraSelection;
        this.diagView = diagView;
    }
}
