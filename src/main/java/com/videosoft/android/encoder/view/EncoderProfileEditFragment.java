/*
 * Edits one coding profile chosen by its index in the view model's active settings. The four
 * fields are filled in onViewCreated, once onCreateView has found the views. onPause validates
 * each field, writes the accepted values back, republishes the profile list and saves the
 * settings.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.CodingProfile;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.EncoderViewModel;
import app.encoder2.NavigationClickListener;

/** One coding profile (argument "profileId"): title, resolution, frame rate, bitrate. */
public final class EncoderProfileEditFragment extends BackgroundServiceFragment {
    public int profileId;
    private EditText title, res, fps, kbps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // profileId is a position in getProfiles(), not an id field. An index outside the list
        // fails in onViewCreated and again in onPause.
        profileId = requireArguments().getInt("profileId");
        View root = inflater.inflate(R.layout.fragment_encoder_profile_edit, container, false);
        title = root.findViewById(R.id.profile_title);
        res = root.findViewById(R.id.profile_res);
        fps = root.findViewById(R.id.profile_fps);
        kbps = root.findViewById(R.id.profile_kbps);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(1, this));
        // This reads the profile that onPause later writes to, so the fields start from the live
        // settings object.
        CodingProfile profile = getViewModel().activeSettings.getProfiles().get(profileId);
        title.setText(profile.getTitle());
        res.setText(profile.getRes());
        fps.setText(String.valueOf(profile.getFps()));
        kbps.setText(String.valueOf(profile.getKbps()));
    }

    /** The edits are kept when the screen is left. */
    @Override
    public void onPause() {
        super.onPause();
        EncoderViewModel model = getViewModel();
        CodingProfile profile = model.activeSettings.getProfiles().get(profileId);
        // The title is always stored, even when it is blank after trimming.
        profile.setTitle(title.getText().toString().trim());
        // The resolution is accepted only as digits, x, digits, with optional spaces: "1280x720"
        // and "1280 x 720" are stored as typed, while "1280*720" or an empty field keeps the old
        // value.
        if (res.getText().toString().trim().matches("\\d+\\s*x\\s*\\d+")) {
            profile.setRes(res.getText().toString().trim());
        }
        // Non-numeric text keeps the old value. For example, "30fps" and "" give null, while "25"
        // sets 25.
        Integer number = kotlin.text.StringsKt.toIntOrNull(fps.getText().toString().trim());
        if (number != null) {
            profile.setFps(number);
        }
        number = kotlin.text.StringsKt.toIntOrNull(kbps.getText().toString().trim());
        if (number != null) {
            profile.setKbps(number);
        }
        // Setting the same list again notifies its observers, such as the profile list screen.
        model.profilesLive.setValue(model.activeSettings.getProfiles());
        model.saveSettings(false);
    }
}
