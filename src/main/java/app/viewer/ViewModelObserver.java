/*
 * Observes view model data for the recordings screen and updates the toolbar, the list and
 * requests, with the type code choosing how the value is read. Type 0 takes a Boolean. When true
 * it shows the records label and requests recordings for all cameras or for the current camera.
 * When false it shows the other label and hides the text and back icon. Type 1 takes a new
 * recording list and shows it through a fresh adapter after copying local paths onto records with
 * matching file names. Outside androidData mode it may then replace that list with the stored
 * local recordings. Other types take a saved file path and either append it as a new record or set
 * it on the selected item. All three read and replace the fragment's adapter and binding.
 */
package app.viewer;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.combined.model.MobileRecord;
import com.videosoft.android.encoder.R;

import app.ui.binding.SettingsToolbarBinding;
import app.viewer.ui.ViewerListAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelObserver implements Observer {
    /**
     * Selects how onChanged reads its value: 0 as a Boolean toggle, 1 as a recording list, and any
     * other value as a file path.
     */
    public final int type;
    public final RecordingsFragment fragment;

    public ViewModelObserver(RecordingsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.type) {
            case 0: {
                Boolean it = (Boolean) value;
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // When true, recordings are requested for the fragment's current dateStart to
                // dateEnd range.
                if (it) {
                    SettingsToolbarBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    // Every toolbar access checks the binding for null, so data must not arrive
                    // after the binding is gone.
                    String string = fragment.getString(R.string.list_records);
                    ((TextView) binding.settingsIcon).setText(string);

                    Boolean readValue = (Boolean) fragment.getViewModel().androidData.getValue();
                    // A missing androidData value counts as false, which leads to the per-camera
                    // request.
                    boolean showAll = readValue == null ? Boolean.FALSE : readValue;

                    // Device 0 means all cameras, and that request is made only when both
                    // all-cameras mode and androidData are on. Otherwise cameraNumber must already
                    // be set, or the non-null check fails.
                    if (fragment.isAllCamerasMode() && showAll) {
                        fragment.getViewModel().requestRecordings(0, fragment.dateStart, fragment.dateEnd);
                    } else {
                        ViewerViewModel vm = fragment.getViewModel();
                        Integer deviceNumber = fragment.getViewModel().cameraNumber;
                        Intrinsics.checkNotNull(deviceNumber);
                        vm.requestRecordings(deviceNumber, fragment.dateStart, fragment.dateEnd);
                    }
                } else {
                    SettingsToolbarBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    String string = fragment.getString(R.string.list_appear);
                    ((TextView) binding.settingsIcon).setText(string);

                    SettingsToolbarBinding binding1 = fragment.binding;
                    Intrinsics.checkNotNull(binding1);
                    ((TextView) binding1.settingsText).setVisibility(View.GONE);
                    SettingsToolbarBinding binding2 = fragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    ((View) binding2.backIcon).setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                List newData = (List) value;
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(newData, "it");
                // A non-empty list hides the empty-state label, and the list view is made visible
                // only in androidData mode.
                if (!newData.isEmpty()) {
                    SettingsToolbarBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((TextView) binding.settingsIcon).setVisibility(View.GONE);

                    if (Intrinsics.areEqual(fragment.getViewModel().androidData.getValue(), Boolean.TRUE)) {
                        SettingsToolbarBinding listBinding = fragment.binding;
                        Intrinsics.checkNotNull(listBinding);
                        ((RecyclerView) listBinding.logoImage).setVisibility(View.VISIBLE);
                    }

                    RecordingCallback callback = new RecordingCallback(fragment, 0);
                    // A new adapter with type 0 callbacks is created on every non-empty update,
                    // replacing the old one and its items.
                    fragment.adapter = new ViewerListAdapter(callback);

                    SettingsToolbarBinding binding1 = fragment.binding;
                    Intrinsics.checkNotNull(binding1);
                    ViewerListAdapter adapter = fragment.adapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                        throw null;
                    }
                    ((RecyclerView) binding1.logoImage).setAdapter(adapter);

                    SettingsToolbarBinding binding2 = fragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.VERTICAL, false);
                    ((RecyclerView) binding2.logoImage).setLayoutManager(layoutManager);

                    ViewerListAdapter adapter2 = fragment.adapter;
                    if (adapter2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                        throw null;
                    }
                    // Carry the local paths of already stored recordings over to the new list
                    for (MobileRecord record : (ArrayList<MobileRecord>) fragment.getViewModel().localRecordings) {
                        for (MobileRecord newRecord : (List<MobileRecord>) newData) {
                            if (Intrinsics.areEqual(newRecord.getFilename(), record.getFilename())) {
                                newRecord.setPath(record.getPath());
                            }
                        }
                    }
                    // The adapter's items are replaced in place by the updated list, and all rows
                    // are redrawn.
                    ArrayList items = adapter2.items;
                    items.clear();
                    items.addAll(newData);
                    adapter2.notifyDataSetChanged();
                } else {
                    // With an empty list, the list view is hidden only in androidData mode, while
                    // the empty-state label is shown in every mode.
                    if (Intrinsics.areEqual(fragment.getViewModel().androidData.getValue(), Boolean.TRUE)) {
                        SettingsToolbarBinding listBinding = fragment.binding;
                        Intrinsics.checkNotNull(listBinding);
                        ((RecyclerView) listBinding.logoImage).setVisibility(View.INVISIBLE);
                    }
                    SettingsToolbarBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((TextView) binding.settingsIcon).setVisibility(View.VISIBLE);
                }
                // This runs after either branch above. Outside androidData mode, a non-empty
                // localRecordings replaces whatever was just shown, using a new adapter with
                // callback type 1. An empty localRecordings leaves the earlier result in place.
                if (!Intrinsics.areEqual(fragment.getViewModel().androidData.getValue(), Boolean.TRUE)) {
                    if (!fragment.getViewModel().localRecordings.isEmpty()) {
                        SettingsToolbarBinding binding = fragment.binding;
                        Intrinsics.checkNotNull(binding);
                        ((TextView) binding.settingsIcon).setVisibility(View.GONE);

                        RecordingCallback callback2 = new RecordingCallback(fragment, 1);
                        fragment.adapter = new ViewerListAdapter(callback2);

                        SettingsToolbarBinding binding1 = fragment.binding;
                        Intrinsics.checkNotNull(binding1);
                        ViewerListAdapter adapter3 = fragment.adapter;
                        if (adapter3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                            throw null;
                        }
                        ((RecyclerView) binding1.logoImage).setAdapter(adapter3);

                        SettingsToolbarBinding binding2 = fragment.binding;
                        Intrinsics.checkNotNull(binding2);
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.VERTICAL, false);
                        ((RecyclerView) binding2.logoImage).setLayoutManager(layoutManager2);

                        // Local records are added one at a time through addRecord, unlike the bulk
                        // replacement above.
                        for (MobileRecord record : (ArrayList<MobileRecord>) fragment.getViewModel().localRecordings) {
                            ViewerListAdapter adapter4 = fragment.adapter;
                            if (adapter4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                                throw null;
                            }
                            adapter4.addRecord(record);
                        }
                    }
                } else {
                    // In androidData mode, false is posted to playbackData after each list update,
                    // whether or not the list was empty.
                    fragment.getViewModel().playbackData.postValue(Boolean.FALSE);
                }
                return;
            }
            default: {
                String path = (String) value;
                RecordingsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(path, "it");
                // An empty path is ignored, so posting an empty string leaves the list untouched.
                if (path.length() > 0) {
                    SettingsToolbarBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((RecyclerView) binding.logoImage).setVisibility(View.VISIBLE);
                    SettingsToolbarBinding binding1 = fragment.binding;
                    Intrinsics.checkNotNull(binding1);
                    ((TextView) binding1.settingsIcon).setVisibility(View.GONE);

                    // Outside androidData mode, the path becomes a new record used as both file
                    // name and path. It is added to the adapter and to localRecordings, so a later
                    // list update shows it again.
                    if (!Intrinsics.areEqual(fragment.getViewModel().androidData.getValue(), Boolean.TRUE)) {
                        // The camera number is the fragment's selectedPosition at the moment the
                        // path arrives.
                        MobileRecord record = new MobileRecord();
                        record.setCameranumber(fragment.selectedPosition);
                        record.setFilename(path);
                        record.setPath(path);

                        // An adapter, with type 2 callbacks, is built here only if none exists
                        // yet. An existing adapter is reused whatever its callback type.
                        if (fragment.adapter == null) {
                            SettingsToolbarBinding binding2 = fragment.binding;
                            Intrinsics.checkNotNull(binding2);
                            ((TextView) binding2.settingsIcon).setVisibility(View.GONE);

                            RecordingCallback callback3 = new RecordingCallback(fragment, 2);
                            fragment.adapter = new ViewerListAdapter(callback3);

                            SettingsToolbarBinding binding3 = fragment.binding;
                            Intrinsics.checkNotNull(binding3);
                            ViewerListAdapter adapter5 = fragment.adapter;
                            if (adapter5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                                throw null;
                            }
                            ((RecyclerView) binding3.logoImage).setAdapter(adapter5);

                            SettingsToolbarBinding binding4 = fragment.binding;
                            Intrinsics.checkNotNull(binding4);
                            LinearLayoutManager layoutManager3 = new LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.VERTICAL, false);
                            ((RecyclerView) binding4.logoImage).setLayoutManager(layoutManager3);
                        }

                        ViewerListAdapter adapter6 = fragment.adapter;
                        if (adapter6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                            throw null;
                        }
                        adapter6.addRecord(record);
                        fragment.getViewModel().localRecordings.add(record);
                    } else {
                        ViewerListAdapter adapter7 = fragment.adapter;
                        if (adapter7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("recordingsAdapter");
                            throw null;
                        }
                        // In androidData mode the path goes to the item at selectedIndex, the row
                        // last tapped through a recordings callback. That index must still be
                        // within the current items.
                        int index = fragment.selectedIndex;
                        ((MobileRecord) adapter7.items.get(index)).setPath(path);
                        // All rows are redrawn, even though only one path changed.
                        adapter7.notifyDataSetChanged();
                    }
                    // Once a path is handled, both the status text and the view model's filePath
                    // are set back to empty.
                    fragment.getViewModel().connectionStatusData.postValue("");
                    fragment.getViewModel().filePath = "";
                }
                return;
            }
        }
    }
}
