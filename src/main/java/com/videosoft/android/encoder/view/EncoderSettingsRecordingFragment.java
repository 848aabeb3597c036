/*
 * Builds the recording-settings screen and fills the audio switch and folder-prefix field from the
 * view model's active settings. Two observers on recdirLive react to the recording directory: one
 * is a FragmentObserver, the other marks the internal or SD-card row as selected from the stored
 * storage location. recdirLive is then set to the stored directory, so both observers receive it.
 * The SD-card row is enabled only when the device reports more than one external files directory.
 * A media mount/eject receiver is registered while the view exists and unregistered in
 * onDestroyView.
 */
package com.videosoft.android.encoder.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.capture.EventReceiver;
import app.encoder2.BackgroundServiceFragment;
import app.encoder2.CheckedChangeListener;
import app.encoder2.EncoderViewModel;
import app.encoder2.FragmentObserver;
import app.encoder2.RecordingClickListener;
import app.ui.binding.SectionedFieldBinding;
import app.ui.binding.SettingsToolbarBinding;

import com.videosoft.android.encoder.R;

/**
 * Recording settings: the folder under Movies, internal storage or SD card, and whether audio is
 * recorded. The folder in use is shown above the prefix field.
 */
public class EncoderSettingsRecordingFragment extends BackgroundServiceFragment {
    /**
     * Created in onCreateView, so setMediaAvailable and the listeners can use it only after the
     * view is inflated.
     */
    public SectionedFieldBinding binding;
    /**
     * Written only by setMediaAvailable.
     */
    public boolean sdCardPresent;
    private final EventReceiver mediaReceiver = new EventReceiver(1, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_encoder_settings_recording, container, false);
        // The rest of the class uses these views as fieldSw (the audio switch), midSection (the
        // prefix field), fieldText (the internal row) and midTv (the SD-card row).
        binding = new SectionedFieldBinding(root, (SwitchCompat) root.findViewById(R.id.sw_record_audio), null,
                (EditText) root.findViewById(R.id.et_folder_prefix), null,
                SettingsToolbarBinding.bind(root.findViewById(R.id.header)),
                (TextView) root.findViewById(R.id.btn_apply_folder), (TextView) root.findViewById(R.id.btn_internal),
                (TextView) root.findViewById(R.id.btn_sdcard), (TextView) root.findViewById(R.id.tv_folder));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EncoderViewModel viewModel = getViewModel();
        view.findViewById(R.id.ic_back).setOnClickListener(new RecordingClickListener(this, 0));
        binding.botTb.setOnClickListener(new RecordingClickListener(this, 1));
        binding.fieldText.setOnClickListener(new RecordingClickListener(this, 2));
        binding.midTv.setOnClickListener(new RecordingClickListener(this, 3));
        // The switch is set before its listener is attached, so loading the stored value does not
        // fire CheckedChangeListener.
        binding.fieldSw.setChecked(viewModel.activeSettings.getRecordAudio());
        binding.fieldSw.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
        ((EditText) binding.midSection).setText(viewModel.activeSettings.getFolderPrefix());
        // Observers are tied to the view's lifecycle, so they are removed when the view is
        // destroyed and are not duplicated when it is recreated.
        viewModel.recdirLive.observe(getViewLifecycleOwner(), new FragmentObserver(this, 1));
        // the storage in use shows as the selected row
        viewModel.recdirLive.observe(getViewLifecycleOwner(), dir -> {
            // The selection comes from the stored location, not from the emitted directory.
            // Calling equals on the literal makes a null location count as internal: null selects
            // fieldText and clears midTv.
            boolean sdCard = "ExternalSDCard".equals(viewModel.activeSettings.getStorageLocation());
            binding.fieldText.setSelected(!sdCard);
            binding.midTv.setSelected(sdCard);
        });
        viewModel.recdirLive.setValue(viewModel.activeSettings.getRecdir());

        Activity activity = requireActivity();
        // The first entry is the primary storage, so a length of 2 or more means a second volume
        // and enables the SD-card row.
        setMediaAvailable(activity.getExternalFilesDirs(null).length > 1);
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI for the volume, and a filter with no data scheme
        // would not match intents that carry data.
        media.addDataScheme("file");
        ContextCompat.registerReceiver(activity, mediaReceiver, media, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated on the same activity, so each view instance
        // registers once and unregisters once.
        requireActivity().unregisterReceiver(mediaReceiver);
        super.onDestroyView();
    }

    /** An SD card is mounted (true) or ejected (false); the SD card choice follows it. */
    public void setMediaAvailable(boolean available) {
        sdCardPresent = available;
        // Only the enabled state changes. The selected state set by the recdirLive observer stays
        // as it was.
        binding.midTv.setEnabled(available);
    }
}
