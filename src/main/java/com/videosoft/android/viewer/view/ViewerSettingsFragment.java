/*
 * Shows and edits the viewer's profile settings. onViewCreated copies the bandwidth flag, folder
 * prefix and recordings directory from the profile into the views. It attaches
 * SettingsClickHandler kinds 0 to 4 and a ViewClickHandler. It observes folderData twice: once
 * with FragmentObserver kind 5 and once to mark which storage row is selected.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.videosoft.android.encoder.R;

import app.encoder2.FragmentObserver;
import app.encoder2.ViewClickHandler;
import app.ui.binding.FormBinding;
import app.ui.binding.SettingsToolbarBinding;
import app.viewer.SettingsClickHandler;
import app.viewer.ViewerBaseFragment;
import kotlin.jvm.internal.Ref;

/** Viewer settings: recordings folder, internal storage or SD card, bandwidth display, reset. */
public final class ViewerSettingsFragment extends ViewerBaseFragment {
    public FormBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_settings, container, false);
        binding = new FormBinding((ConstraintLayout) v, (SwitchCompat) v.findViewById(R.id.bandwidthSwitch),
                (EditText) v.findViewById(R.id.folderInput), (TextView) v.findViewById(R.id.saveFolder),
                (TextView) v.findViewById(R.id.internalStorage), (TextView) v.findViewById(R.id.sdCardStorage),
                SettingsToolbarBinding.bind(v.findViewById(R.id.viewer_toolbar)), (TextView) v.findViewById(R.id.resetSettings),
                (TextView) v.findViewById(R.id.folderPath));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwitchCompat bandwidth = (SwitchCompat) binding.primaryButton;
        // The switch is filled before its click listener is attached; setChecked does not trigger
        // a click listener in any case.
        bandwidth.setChecked(getViewModel().profile.getShowBandwidth());
        bandwidth.setOnClickListener(new SettingsClickHandler(this, 2));
        ((EditText) binding.firstInput).setText(getViewModel().profile.getFolderPrefix());
        ((TextView) binding.firstDropdown).setText(getViewModel().profile.getRecDir());
        binding.secondDropdown.setOnClickListener(new SettingsClickHandler(this, 0));
        view.findViewById(R.id.ic_back).setOnClickListener(new SettingsClickHandler(this, 1));
        binding.titleText.setOnClickListener(new SettingsClickHandler(this, 3));
        binding.containerLayout.setOnClickListener(new SettingsClickHandler(this, 4));
        // A Ref.BooleanRef is a mutable box; the handler receives the box itself rather than a
        // copy of the boolean.
        Ref.BooleanRef sdcardExist = new Ref.BooleanRef();
        // getExternalFilesDirs lists primary storage first and one entry per further volume, and a
        // null entry for an unavailable volume still counts. A length over one therefore means a
        // second volume, such as an SD card, is known.
        sdcardExist.element = ContextCompat.getExternalFilesDirs(requireContext(), null).length > 1;
        binding.submitButton.setOnClickListener(new ViewClickHandler(2, sdcardExist, this));
        // Both folderData observers run on every change, so this one and the lambda below each
        // react to the same value.
        getViewModel().folderData.observe(getViewLifecycleOwner(), new FragmentObserver(this, 5));
        // the storage in use shows as the selected row
        getViewModel().folderData.observe(getViewLifecycleOwner(), dir -> {
            // The emitted value is ignored and the profile is read instead. Only the exact string
            // ExternalSDCard counts as SD card; null or any other value selects the other row.
            boolean sdCard = "ExternalSDCard".equals(getViewModel().profile.getStorageLocation());
            binding.containerLayout.setSelected(!sdCard);
            // The two flags are always opposite, so exactly one storage row shows as selected.
            binding.submitButton.setSelected(sdCard);
        });
    }
}
