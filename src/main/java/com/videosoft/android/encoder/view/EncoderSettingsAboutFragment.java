/*
 * Shows the static about layout; its only handler is the back button.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.videosoft.android.encoder.R;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.NavigationClickListener;

/** The about screen; its back button pops it. */
public final class EncoderSettingsAboutFragment extends BackgroundServiceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encoder_settings_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // NavigationClickListener 3 handles the back button on this screen.
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(3, this));
    }
}
