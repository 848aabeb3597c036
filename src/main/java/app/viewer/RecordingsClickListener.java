/*
 * Click handler for the recordings screen. Variant 0 opens the recordings setup dialog unless a
 * download is running. It picks the initial device position and fills the camera selector and the
 * date and time fields from the current time. It then wires the date, time, end-date, camera and
 * OK controls to their listeners and stores the dialog on the fragment. Any other variant is the
 * dialog's cancel button and dismisses that stored dialog, so variant 0 must have run before it.
 */
package app.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.ui.binding.RecordingsSetupDialogBinding;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class RecordingsClickListener implements View.OnClickListener {
    public final int variant;
    public final RecordingsFragment fragment;

    public RecordingsClickListener(RecordingsFragment recordingsFragment, int variant) {
        this.variant = variant;
        this.fragment = recordingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                RecordingsFragment recordingsFragment = this.fragment;
                Intrinsics.checkNotNullParameter(recordingsFragment, "this$0");
                // Only playbackData equal to true blocks the dialog; null or false lets it open.
                if (!Intrinsics.areEqual(recordingsFragment.getViewModel().playbackData.getValue(), Boolean.TRUE)) {
                    Boolean bool = (Boolean) recordingsFragment.getViewModel().androidData.getValue();
                    // A missing androidData value counts as non-android mode.
                    boolean androidMode = bool != null ? bool.booleanValue() : false;
                    long startDate = recordingsFragment.startDate;
                    // In android mode an end date of 0 is set to the start date, so the range
                    // starts out with both ends on the same instant.
                    if (androidMode && recordingsFragment.endDate == 0) {
                        recordingsFragment.endDate = startDate;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(recordingsFragment.requireContext());
                    RecordingsSetupDialogBinding diagView = RecordingsSetupDialogBinding.inflate(LayoutInflater.from(recordingsFragment.requireContext()));
                    // This constructor, with the binding second and androidMode last, is attached
                    // to the OK button. The one at the camera selector takes androidMode second.
                    diagView.okButton.setOnClickListener(new RecordingsDialogListener(recordingsFragment, diagView, androidMode));
                    ViewerViewModel viewModel = recordingsFragment.getViewModel();
                    // In android mode position 0 stands for "All", so device positions are shifted by one.
                    if (androidMode) {
                        // A screen-share device forces position 0 (All) even when a device index
                        // is saved; otherwise a saved index of 2 becomes position 3.
                        if (viewModel.deviceIndex != null && !recordingsFragment.hasScreenShareDevice()) {
                            Integer deviceIndex = recordingsFragment.getViewModel().deviceIndex;
                            Intrinsics.checkNotNull(deviceIndex);
                            recordingsFragment.selectedPosition = deviceIndex.intValue() + 1;
                        } else {
                            recordingsFragment.selectedPosition = 0;
                        }
                    } else {
                        Integer deviceIndex2 = viewModel.deviceIndex;
                        // Outside android mode the saved index is used directly, and a missing
                        // index defaults to the first device.
                        recordingsFragment.selectedPosition = deviceIndex2 != null ? deviceIndex2.intValue() : 0;
                    }
                    if (androidMode) {
                        if (recordingsFragment.hasScreenShareDevice() || recordingsFragment.selectedPosition == 0) {
                            diagView.cameraSelector.setText("All");
                        } else {
                            // Subtracting one undoes the All shift, so position 3 shows the title
                            // of device index 2; a position past the device list throws in get.
                            diagView.cameraSelector.setText(recordingsFragment.getViewModel().getCapabilities().getDevices().get(recordingsFragment.selectedPosition - 1).getTitle());
                        }
                    } else {
                        // Position 0 here is the first real device, so capabilities must list at
                        // least one device or get throws.
                        diagView.cameraSelector.setText(recordingsFragment.getViewModel().getCapabilities().getDevices().get(recordingsFragment.selectedPosition).getTitle());
                    }
                    diagView.cancelButton.setOnClickListener(new RecordingsClickListener(recordingsFragment, 1));
                    // The date fields use day.month.year and the time field 24-hour hours and
                    // minutes, all in the device's default time zone.
                    diagView.dateText.setText(new DateTime().toString("dd.MM.yyyy"));
                    diagView.endDateText.setText(new DateTime().toString("dd.MM.yyyy"));
                    diagView.timeText.setText(new DateTime().toString("HH:mm"));
                    diagView.dateIcon.setOnClickListener(new DateTimePickerClickListener(recordingsFragment, diagView, 0));
                    diagView.timeIcon.setOnClickListener(new DateTimePickerClickListener(recordingsFragment, diagView, 1));
                    diagView.cameraSelector.setOnClickListener(new RecordingsDialogListener(recordingsFragment, androidMode, diagView));
                    diagView.endIcon.setOnClickListener(new DateTimePickerClickListener(recordingsFragment, diagView, 2));
                    if (androidMode) {
                        // In android mode the time and time-span fields leave the
                        // layout and the end-date controls are shown instead.
                        diagView.timeIcon.setVisibility(View.GONE);
                        diagView.timeSpanInput.setVisibility(View.GONE);
                        diagView.timeText.setVisibility(View.GONE);
                        diagView.timeSpanText.setVisibility(View.GONE);
                        diagView.endDateText.setVisibility(View.VISIBLE);
                        diagView.endIcon.setVisibility(View.VISIBLE);
                    }
                    builder.setView(diagView.root);
                    AlertDialog alertDialog = builder.create();
                    Intrinsics.checkNotNullExpressionValue(alertDialog, "builder.create()");
                    // Storing the dialog on the fragment is what lets the cancel variant dismiss
                    // it later.
                    recordingsFragment.dialog = alertDialog;
                    alertDialog.show();
                    return;
                }
                Toast.makeText(recordingsFragment.requireContext(), "Please wait for download to finish", Toast.LENGTH_SHORT).show();
                return;
            default:
                RecordingsFragment recordingsFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(recordingsFragment2, "this$0");
                Dialog dialog = recordingsFragment2.dialog;
                // Cancelling before any dialog was stored raises the uninitialized-property
                // exception instead of doing nothing.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                dialog.dismiss();
                return;
        }
    }
}
