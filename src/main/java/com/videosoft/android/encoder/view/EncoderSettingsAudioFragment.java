/*
 * Shows one radio button per live audio mode. The button matching the current mode is checked. A
 * change stores the new mode both in the static EncoderSettings value and in the preferences.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.EncoderSettings;

import java.util.List;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.NavigationClickListener;

/** The live audio mode, an index into EncoderSettings' audio mode list. */
public final class EncoderSettingsAudioFragment extends BackgroundServiceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encoder_settings_audio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(4, this));
        RadioGroup group = view.findViewById(R.id.audio_modes);
        List<String> modes = EncoderSettings.Companion.getAudioModeList();
        // Buttons are added in list order, so a button's child position equals its mode index.
        for (int i = 0; i < modes.size(); i++) {
            RadioButton button = new RadioButton(requireContext());
            // Generated ids let group.check and the listener's findViewById locate these
            // runtime-created buttons.
            button.setId(View.generateViewId());
            button.setText(modes.get(i));
            group.addView(button);
            // The current mode is checked while the buttons are built, before the listener is set,
            // so the first selection saves nothing.
            if (i == EncoderSettings.Companion.getCURRENT_AUDIO_MODE()) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // The mode is the checked button's position in the group, for example the third button
            // gives 2. This only holds while the group contains just these buttons.
            int mode = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
            EncoderSettings.Companion.setCURRENT_AUDIO_MODE(mode);
            getViewModel().getPreferences().saveAudioMode(mode);
        });
    }
}
