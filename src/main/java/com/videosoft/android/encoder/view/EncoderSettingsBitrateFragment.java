/*
 * Shows the constant-bitrate switch with its stored value. Changes go to CheckedChangeListener 0.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.videosoft.android.encoder.R;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.CheckedChangeListener;
import app.encoder2.NavigationClickListener;

/** The constant-bitrate switch, kept in the preferences (StreamEncoder reads checkCBR()). */
public final class EncoderSettingsBitrateFragment extends BackgroundServiceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encoder_settings_bitrate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(5, this));
        SwitchCompat cbr = view.findViewById(R.id.cbr_switch);
        // The stored value is applied before the listener is attached, so the initial setChecked
        // does not trigger a save.
        cbr.setChecked(getViewModel().getPreferences().checkCBR());
        cbr.setOnCheckedChangeListener(new CheckedChangeListener(0, this));
    }
}
