/*
 * Acts as a three-argument callback whose meaning depends on the type code. Types 0, 1 and 2
 * behave the same. They take a file name, list index and downloaded flag, then either start a
 * download or play the file, and store the index as the fragment's selected item. Any other type
 * takes a position, event time and index from the events list. Only when the user's permission
 * mask has both the alarm-use and recording-access bits does it ask the view model to download
 * that event and set the file name to save it under. Otherwise it shows a no-permission toast.
 */
package app.viewer;

import android.widget.Toast;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerEventsFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.playback.UserPermission;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RecordingCallback extends Lambda implements Function3 {
    /**
     * Types 0 to 2 need a RecordingsFragment as fragment, and other types need a
     * ViewerEventsFragment, because invoke casts to those classes.
     */
    public final int type;
    public final ViewerBaseFragment fragment;

    public RecordingCallback(ViewerBaseFragment fragment, int type) {
        // The 3 passed to Lambda is the arity, matching the three arguments of invoke.
        super(3);
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.type) {
            case 0: {
                String fileName = (String) first;
                int index = ((Number) second).intValue();
                boolean isDownloaded = (Boolean) third;
                Intrinsics.checkNotNullParameter(fileName, "fileName");
                RecordingsFragment fragment = (RecordingsFragment) this.fragment;
                if (!isDownloaded) {
                    RecordingsFragment.startDownload(fragment, fileName);
                } else {
                    RecordingsFragment.playRecording(fragment, fileName);
                }
                // The index is stored after the download or playback call, so during those calls
                // selectedIndex still holds the previous value.
                fragment.selectedIndex = index;
                return Unit.INSTANCE;
            }
            case 1: {
                String fileName = (String) first;
                int index = ((Number) second).intValue();
                boolean isDownloaded = (Boolean) third;
                Intrinsics.checkNotNullParameter(fileName, "fileName");
                RecordingsFragment fragment = (RecordingsFragment) this.fragment;
                if (!isDownloaded) {
                    RecordingsFragment.startDownload(fragment, fileName);
                } else {
                    RecordingsFragment.playRecording(fragment, fileName);
                }
                fragment.selectedIndex = index;
                return Unit.INSTANCE;
            }
            case 2: {
                String fileName = (String) first;
                int index = ((Number) second).intValue();
                boolean isDownloaded = (Boolean) third;
                Intrinsics.checkNotNullParameter(fileName, "fileName");
                RecordingsFragment fragment = (RecordingsFragment) this.fragment;
                if (!isDownloaded) {
                    RecordingsFragment.startDownload(fragment, fileName);
                } else {
                    RecordingsFragment.playRecording(fragment, fileName);
                }
                fragment.selectedIndex = index;
                return Unit.INSTANCE;
            }
            default: {
                int position = ((Number) first).intValue();
                DateTime eventTime = (DateTime) second;
                int index = ((Number) third).intValue();
                Intrinsics.checkNotNullParameter(eventTime, "eventTime");
                ViewerEventsFragment fragment = (ViewerEventsFragment) this.fragment;
                // permissionsData must already hold a value, or the non-null check fails before
                // any toast can appear.
                Object readValue = fragment.getViewModel().permissionsData.getValue();
                Intrinsics.checkNotNull(readValue);
                int permissions = ((Number) readValue).intValue();
                UserPermission alarmUse = UserPermission.ALARM_USE;
                Intrinsics.checkNotNullParameter(alarmUse, "permission");
                // Each permission is one bit of the mask, starting at value 1
                if ((permissions & 1 << alarmUse.getValue() - 1) != 0) {
                    Object readValue2 = fragment.getViewModel().permissionsData.getValue();
                    Intrinsics.checkNotNull(readValue2);
                    int permissions2 = ((Number) readValue2).intValue();
                    UserPermission recordingAccess = UserPermission.RECORDING_ACCESS;
                    Intrinsics.checkNotNullParameter(recordingAccess, "permission");
                    // Both bits must be set. For example, a permission whose value is 3 tests bit
                    // 1 << 2, which is 4.
                    if ((permissions2 & 1 << recordingAccess.getValue() - 1) != 0) {
                        fragment.getViewModel().requestDownloadEvent(position);
                        ViewerViewModel viewModel = fragment.getViewModel();
                        // The event time is converted to UTC before formatting. For an index of 4
                        // the name is the date as year, month and day, a dash, the time as hour,
                        // minute and second, then -UTC-4.mp4.
                        String filePath = eventTime.withZone(DateTimeZone.UTC).toString("yyyyMMdd-HHmmss") + "-UTC-" + index + ".mp4";
                        Intrinsics.checkNotNullParameter(filePath, "<set-?>");
                        viewModel.filePath = filePath;
                    } else {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
