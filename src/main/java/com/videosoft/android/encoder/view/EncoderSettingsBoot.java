/*
 * Shows the start-on-boot switches and stores them when the screen is left. The camera and screen
 * switches count only under the master switch: with it off they are shown off and disabled.
 * BootSettingsCheckListener 0, 1 and 2 react to changes on the master, camera and screen switches.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.view.BootReceiver;
import com.videosoft.android.encoder.R;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.BootSettingsCheckListener;
import app.encoder2.NavigationClickListener;
import app.ui.views.CamerasSettingsViews;

/**
 * Start on boot (master switch), then either the camera (bootSwitch, BackgroundService) or
 * the screen (streamSwitch, ScreenCaptureService). Kept in the preferences under BOOT_START and
 * BootReceiver's keys, which BootReceiver reads at BOOT_COMPLETED.
 */
public final class EncoderSettingsBoot extends BackgroundServiceFragment {
    /**
     * Preference key for the master switch, read here and by BootReceiver.
     */
    public static final String BOOT_START = "encoder_boot_start";

    public CamerasSettingsViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_encoder_settings_boot, container, false);
        views = new CamerasSettingsViews(root, root.findViewById(R.id.boot_master),
                root.findViewById(R.id.boot_switch), root.findViewById(R.id.stream_switch));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(6, this));
        PreferencesHelper preferences = getViewModel().getPreferences();
        // When the master value is false, both child switches start unchecked even if their own
        // stored flags are true.
        boolean start = preferences.getBoolValue(BOOT_START);
        ((SwitchCompat) views.masterSwitch).setChecked(start);
        ((SwitchCompat) views.bootSwitch).setChecked(start && preferences.getBoolValue(BootReceiver.KEY_BOOT_CAMERA));
        ((SwitchCompat) views.streamSwitch).setChecked(start && preferences.getBoolValue(BootReceiver.KEY_BOOT_SCREEN));
        ((SwitchCompat) views.bootSwitch).setEnabled(start);
        ((SwitchCompat) views.streamSwitch).setEnabled(start);
        ((SwitchCompat) views.masterSwitch).setOnCheckedChangeListener(new BootSettingsCheckListener(this, 0));
        ((SwitchCompat) views.bootSwitch).setOnCheckedChangeListener(new BootSettingsCheckListener(this, 1));
        ((SwitchCompat) views.streamSwitch).setOnCheckedChangeListener(new BootSettingsCheckListener(this, 2));
    }

    /** The switches are kept when the screen is left. */
    @Override
    public void onPause() {
        super.onPause();
        PreferencesHelper preferences = getViewModel().getPreferences();
        // onPause writes what the switches show, so a child shown off under a disabled master is
        // saved as false and its earlier flag is lost.
        preferences.saveBoolValue(BOOT_START, ((SwitchCompat) views.masterSwitch).isChecked());
        preferences.saveBoolValue(BootReceiver.KEY_BOOT_CAMERA, ((SwitchCompat) views.bootSwitch).isChecked());
        preferences.saveBoolValue(BootReceiver.KEY_BOOT_SCREEN, ((SwitchCompat) views.streamSwitch).isChecked());
    }
}
