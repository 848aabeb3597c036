/*
 * Builds the main settings screen from six reused bindings. Each row or link gets a
 * SettingsClickListener or SettingsCheckedListener with an action code. Sections a row does not
 * use are hidden. A back-press callback is tied to the view lifecycle. Leaving the screen saves
 * activeSettings.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.EncoderSettings;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.DialogClickListener;
import app.encoder2.FragmentBackCallback;
import app.encoder2.SettingsCheckedListener;
import app.encoder2.SettingsClickListener;
import app.ui.binding.SectionedFieldBinding;
import app.ui.binding.SettingsToolbarBinding;

/**
 * Main encoder settings: the live video, live audio, recordings and location switches, a row to
 * each settings screen, the server list, app permissions, reset and exit.
 * binding: backIcon video row, filterIcon audio row, resetIcon recordings row, settingsIcon
 * location row, logoImage the header, settingsText the other screens.
 */
public final class EncoderSettingsMainFragment extends BackgroundServiceFragment {
    public SettingsToolbarBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_encoder_settings_main, container, false);
        binding = new SettingsToolbarBinding((ConstraintLayout) root,
                SectionedFieldBinding.bind(root.findViewById(R.id.section_video)),
                SectionedFieldBinding.bind(root.findViewById(R.id.section_audio)),
                SectionedFieldBinding.bind(root.findViewById(R.id.section_recordings)),
                SectionedFieldBinding.bind(root.findViewById(R.id.section_location)),
                SettingsToolbarBinding.bind(root.findViewById(R.id.toolbar)),
                SectionedFieldBinding.bind(root.findViewById(R.id.section_other)));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The switches start from activeSettings, the same object that onPause saves.
        EncoderSettings settings = getEncoderViewModel().activeSettings;
        // The toolbar binding is stored in the logoImage slot. Its icons also carry unrelated
        // names: backIcon runs action 7, resetIcon action 0, filterIcon opens the server screen,
        // settingsIcon the permission dialog.
        SettingsToolbarBinding header = (SettingsToolbarBinding) binding.logoImage;
        ((View) header.backIcon).setOnClickListener(new SettingsClickListener(this, 7));
        ((View) header.resetIcon).setOnClickListener(new SettingsClickListener(this, 0));
        ((View) header.filterIcon).setOnClickListener(v -> FragmentKt.findNavController(this).navigate(R.id.ViewerSettingsServerFragment));
        ((View) header.settingsIcon).setOnClickListener(v -> showPermissionSettings());

        // The video row's switch uses action 2. Its three links open stream (6), bitrate (9) and
        // profiles (3).
        SectionedFieldBinding video = (SectionedFieldBinding) binding.backIcon;
        row(video, R.string.settings_live_video, settings.getLiveVideo(), 2);
        link(video.topText, video.topSection, R.string.settings_stream, 6);
        link(video.midTv, video.middleSection, R.string.settings_bitrate, 9);
        link(video.botTb, video.bottomSection, R.string.settings_profiles, 3);

        SectionedFieldBinding audio = (SectionedFieldBinding) binding.filterIcon;
        row(audio, R.string.settings_live_audio, settings.getLiveAudio(), 3);
        // The audio switch is enabled only if live video is on. This is decided once, when the
        // view is built.
        audio.fieldSwitch.setEnabled(settings.getLiveVideo());
        link(audio.topText, audio.topSection, R.string.settings_audio, 1);
        // Hidden sections use GONE so they take no space in the layout.
        hide(audio.middleSection, audio.bottomSection);

        SectionedFieldBinding recordings = (SectionedFieldBinding) binding.resetIcon;
        // The recordings switch uses action 0 and its link uses action 2. Switch and link codes go
        // to different listener classes, so equal numbers do not collide.
        row(recordings, R.string.settings_recordings, settings.getEnableRecordings(), 0);
        link(recordings.topText, recordings.topSection, R.string.settings_recordings, 2);
        hide(recordings.middleSection, recordings.bottomSection);

        SectionedFieldBinding location = (SectionedFieldBinding) binding.settingsIcon;
        row(location, R.string.settings_send_location, settings.getSendLocation(), 1);
        // The location row is only a switch; all three of its sections are hidden.
        hide(location.topSection, location.middleSection, location.bottomSection);

        SectionedFieldBinding other = (SectionedFieldBinding) binding.settingsText;
        // The "other" section drops its header row and keeps only its three links.
        hide(other.fieldImage, other.fieldText, other.fieldSwitch);
        link(other.topText, other.topSection, R.string.settings_ip_cameras, 4);
        link(other.midTv, other.middleSection, R.string.settings_boot, 8);
        link(other.botTb, other.bottomSection, R.string.settings_about, 5);

        // Bound to the view lifecycle owner, so the callback is removed with the view and is not
        // added twice when the view is rebuilt.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new FragmentBackCallback(this, 0));
    }

    /** The switches' settings are kept when the screen is left. */
    @Override
    public void onPause() {
        super.onPause();
        getEncoderViewModel().saveSettings(false);
    }

    /** Asks, then opens the system's app-details screen (DialogClickListener 1). */
    public void showPermissionSettings() {
        // Cancel only closes the dialog; OK runs DialogClickListener 1.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_permissions)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogClickListener(this, 1))
                .show();
    }

    /**
     * Sets the label, applies the stored state, then attaches the listener, so the initial
     * setChecked does not trigger an action.
     */
    private void row(SectionedFieldBinding field, int text, boolean checked, int action) {
        field.fieldText.setText(text);
        field.fieldSwitch.setChecked(checked);
        field.fieldSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, action));
    }

    /**
     * The whole section, not just its label, is made clickable.
     */
    private void link(android.widget.TextView label, Object section, int text, int action) {
        label.setText(text);
        ((View) section).setOnClickListener(new SettingsClickListener(this, action));
    }

    private static void hide(Object... views) {
        for (Object view : views) {
            ((View) view).setVisibility(View.GONE);
        }
    }
}
