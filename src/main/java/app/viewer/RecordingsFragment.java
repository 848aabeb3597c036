/*
 * Screen that lists recordings for the selected device, filtered by a start and end date, and lets
 * the user download or play them. onCreateView builds the view binding by hand. onViewCreated
 * wires the panel click and shows the default date range. onStart rescans the device's local
 * recording folder, resets startDate to today's midnight and subscribes three view-model streams,
 * and onStop unsubscribes them again. DateSelectedListener writes startDate and endDate straight
 * into this fragment, and the static helpers startDownload and playRecording act on a fragment
 * passed in.
 */
package app.viewer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.SettingsToolbarBinding;
import app.viewer.ui.ViewerListAdapter;

import com.videosoft.android.combined.model.Devices;
import com.videosoft.android.combined.model.MobileRecord;
import com.videosoft.android.encoder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.joda.time.DateTime;

public final class RecordingsFragment extends ViewerBaseFragment {
    /**
     * Emptied by clearCache when the view is destroyed.
     */
    public final LinkedHashMap cache2;
    public SettingsToolbarBinding binding;
    public ViewerListAdapter adapter;
    /**
     * startDate and endDate hold epoch milliseconds. startDate is overwritten in every onStart, so
     * a picked start date lasts only until the fragment starts again.
     */
    public long startDate;
    public long endDate;
    /**
     * dateStart and dateEnd are fixed at construction and only feed the two date labels in
     * onViewCreated.
     */
    public DateTime dateStart;
    public DateTime dateEnd;
    public AlertDialog dialog;
    public int selectedPosition;
    public int selectedIndex;
    public String timeText;

    public RecordingsFragment() {
        this.cache2 = new LinkedHashMap();
        this.dateStart = new DateTime().withTimeAtStartOfDay();
        // today at 23:59:59
        DateTime now = new DateTime();
        // Each withMillis sets one field while the others keep their value, so milliseconds are
        // not reset: a constructor run at 10:15:30.250 gives 23:59:59.250.
        DateTime withHour = now.withMillis(now.getChronology().hourOfDay().set(now.getMillis(), 23));
        DateTime withMinute = withHour.withMillis(withHour.getChronology().minuteOfHour().set(withHour.getMillis(), 59));
        this.dateEnd = withMinute.withMillis(withMinute.getChronology().secondOfMinute().set(withMinute.getMillis(), 59));
        this.selectedIndex = -1;
        this.timeText = "";
    }

    /**
     * downloadRunning is posted before the request is sent. currentId must be non-null, because
     * requireNonNull throws before downloadRecording runs. The request carries startDate and the
     * current clock time as "HH:mm".
     */
    public static final void startDownload(RecordingsFragment fragment, String fileName) {
        fragment.getViewModel().downloadRunning.postValue(Boolean.TRUE);
        // The formatted time is stored on the fragment first and read back from there, so timeText
        // keeps the time of the last request after the call.
        String time = new DateTime().toString("HH:mm");
        fragment.timeText = time;
        ViewerViewModel viewModel = fragment.getViewModel();
        long startDate = fragment.startDate;
        String timeText = fragment.timeText;
        Integer currentId = Objects.requireNonNull(fragment.getViewModel().deviceIndex);
        viewModel.downloadRecording(startDate, timeText, currentId, 1, fileName);
        // filePath is set only after the request call returns: the file keeps the recording's name.
        fragment.getViewModel().filePath = fileName;
    }

    /**
     * Opens a downloaded file in an external video player. The file is built as
     * recDir/fepuName/fileName, so recDir /r, device cam and file a.mp4 give /r/cam/a.mp4, sent
     * with type video/mp4. getUriForFile with authority packageName + ".files" runs outside the
     * try block, so its failures are not caught here.
     */
    public static final void playRecording(RecordingsFragment fragment, String fileName) {
        String fepuName = fragment.getViewModel().getSelectedFepuName();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().getPackageName() + ".files", new File(fragment.getViewModel().profile.getRecDir() + "/" + fepuName + "/" + fileName)), "video/mp4");
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving player read the content URI, which it
        // could not open otherwise.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.requireActivity().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.no_suitable_player_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void clearCache() {
        this.cache2.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Before each lookup, id is set to the view about to be fetched, so if a view is absent,
        // id names the first missing one in the exception message. The binding is stored only when
        // all seven lookups succeed.
        View v = inflater.inflate(com.videosoft.android.encoder.R.layout.fragment_viewer_recordings, container, false);
        int id = R.id.dashDate;
        View dashDate = androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.dashDate);
        if (dashDate != null) {
            id = R.id.dateEnd;
            android.widget.TextView dateEnd = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.dateEnd);
            if (dateEnd != null) {
                id = R.id.dateStart;
                android.widget.TextView dateStart = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.dateStart);
                if (dateStart != null) {
                    id = R.id.downloadPanel;
                    ConstraintLayout downloadPanel = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.downloadPanel);
                    if (downloadPanel != null) {
                        id = R.id.panelDivider;
                        View panelDivider = androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.panelDivider);
                        if (panelDivider != null) {
                            id = R.id.recStub;
                            android.widget.TextView recStub = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.recStub);
                            if (recStub != null) {
                                id = R.id.recordingsRecycler;
                                RecyclerView recordingsRecycler = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(v, R.id.recordingsRecycler);
                                if (recordingsRecycler != null) {
                                    ConstraintLayout root = (ConstraintLayout) v;
                                    // panelDivider is required to exist but is not passed to the
                                    // binding.
                                    this.binding = new SettingsToolbarBinding(root, dashDate, dateEnd, dateStart, downloadPanel, recStub, recordingsRecycler);
                                    return root;
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied with the view, so a recreated view starts without entries.
        clearCache();
    }

    @Override
    public final void onStart() {
        super.onStart();
        String fepuName = getViewModel().getSelectedFepuName();
        // An empty device name skips the scan entirely, leaving localRecordings and the adapter as
        // they were.
        if (!fepuName.equals("")) {
            File fepuDir = new File(getViewModel().profile.getRecDir() + "/" + fepuName);
            if (fepuDir.exists()) {
                File[] listFiles = fepuDir.listFiles();
                // listFiles returns null when the path is not a readable directory, and that
                // counts as zero files.
                if ((listFiles != null ? listFiles.length : 0) == 0) {
                    // With no files, the recycler is hidden and the adapter is refilled from
                    // kotlin.collections.CollectionsKt.emptyList().
                    SettingsToolbarBinding binding = this.binding;
                    ((RecyclerView) binding.logoImage).setVisibility(View.GONE);
                    ViewerListAdapter adapter = this.adapter;
                    if (adapter != null) {
                        ArrayList items = adapter.items;
                        items.clear();
                        items.addAll(kotlin.collections.CollectionsKt.emptyList());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // localRecordings is rebuilt from scratch each start. Each file becomes one
                    // MobileRecord, whose filename and path are both the bare file name.
                    getViewModel().localRecordings.clear();
                    int length = listFiles.length;
                    for (int index = 0; index < length; index++) {
                        File file = listFiles[index];
                        MobileRecord record = new MobileRecord();
                        String name = file.getName();
                        record.setFilename(name);
                        String name2 = file.getName();
                        record.setPath(name2);
                        getViewModel().localRecordings.add(record);
                    }
                }
            }
        }
        // Runs on every start whatever the scan found, so after a restart the download range
        // always begins at today's midnight.
        this.startDate = new DateTime().withTimeAtStartOfDay().getMillis();
        // Each onStart adds ViewModelObserver instances of kinds 0 to 2. onStop removes them, so a
        // stop followed by a start does not leave duplicate observers on the streams.
        getViewModel().androidData.observe(this, new ViewModelObserver(this, 0));
        getViewModel().recordingsData.observe(this, new ViewModelObserver(this, 1));
        getViewModel().connectionStatusData.observe(this, new ViewModelObserver(this, 2));
    }

    @Override
    public final void onStop() {
        super.onStop();
        getViewModel().androidData.removeObservers(this);
        getViewModel().recordingsData.removeObservers(this);
        getViewModel().connectionStatusData.removeObservers(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingsToolbarBinding binding = this.binding;
        ((ConstraintLayout) binding.resetIcon).setOnClickListener(new RecordingsClickListener(this, 0));
        // The two labels show the constructor's range, start and end of today, formatted as
        // dd/MM/yyyy.
        SettingsToolbarBinding binding2 = this.binding;
        ((TextView) binding2.filterIcon).setText(this.dateStart.toString("dd/MM/yyyy"));
        SettingsToolbarBinding binding3 = this.binding;
        ((TextView) binding3.settingsText).setText(this.dateEnd.toString("dd/MM/yyyy"));
    }

    public final boolean hasScreenShareDevice() {
        String screenShare = getString(com.videosoft.android.encoder.R.string.screen_share);
        // True only when the capability list holds exactly one device whose title equals the
        // localized screen_share string; zero or several devices give false.
        return getViewModel().getCapabilities().getDevices().size() == 1 && screenShare.equals(((Devices) getViewModel().getCapabilities().getDevices().get(0)).getTitle());
    }

    public final boolean isAllCamerasMode() {
        return hasScreenShareDevice();
    }

    /**
     * Opens a date picker preset to today, and a DateSetListenerAdapter of kind 2 passes the
     * picked date on to callback.
     */
    public final void showDatePicker(kotlin.jvm.functions.Function1 callback) {
        DateSetListenerAdapter listener = new DateSetListenerAdapter(2, callback);
        Calendar calendar = Calendar.getInstance();
        // Calendar field 1 is YEAR, 2 is MONTH counted from 0 and 5 is DAY_OF_MONTH, matching the
        // arguments DatePickerDialog takes.
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), listener, year, month, day);
        // setMaxDate gets the current instant in milliseconds, so no future day can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
        datePickerDialog.show();
    }
}
