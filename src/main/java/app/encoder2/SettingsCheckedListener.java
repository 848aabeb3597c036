package app.encoder2;

import android.view.View;
import android.widget.CompoundButton;

import com.videosoft.android.encoder.view.EncoderSettingsMainFragment;

import app.ui.binding.SectionedFieldBinding;
import app.ui.binding.SettingsToolbarBinding;

/**
 * action 0 toggles recordings, 1 location sending, 2 live video, and any other value live audio.
 */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;

    public final EncoderSettingsMainFragment fragment;

    public SettingsCheckedListener(EncoderSettingsMainFragment fragment, int id) {
        this.action = id;
        this.fragment = fragment;
    }


    @Override
    public final void onCheckedChanged(CompoundButton view, boolean switchState) {
        EncoderSettingsMainFragment fragment2;
        boolean enabled;

        View liveAudio;
        switch (action) {
            case 0:
                fragment2 = fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.getEncoderViewModel().activeSettings.setEnableRecordings(switchState);
                break;
            case 1:
                fragment2 = fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.getEncoderViewModel().activeSettings.setSendLocation(switchState);
                break;
            case 2:
                fragment2 = fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment2, "this$0");

                // Turning live video off also forces live audio off, unchecks its switch and
                // disables it. Turning live video on re-enables the switch but leaves audio
                // unchecked.
                fragment2.getEncoderViewModel().activeSettings.setLiveVideo(switchState);
                // live audio is only available while live video is on
                if (!fragment2.getEncoderViewModel().activeSettings.getLiveVideo()) {
                    enabled = false;
                    fragment2.getEncoderViewModel().activeSettings.setLiveAudio(false);

                    SettingsToolbarBinding liveAudio2 = fragment2.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(liveAudio2);
                    SectionedFieldBinding audioField = (SectionedFieldBinding) liveAudio2.filterIcon;
                    audioField.fieldSwitch.setChecked(false);
                    SettingsToolbarBinding toolbarBinding = fragment2.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(toolbarBinding);
                    audioField = (SectionedFieldBinding) toolbarBinding.filterIcon;
                    liveAudio = (View) audioField.fieldSwitch;

                } else {
                    SettingsToolbarBinding settingsBinding = fragment2.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(settingsBinding);
                    SectionedFieldBinding audioSection = (SectionedFieldBinding) settingsBinding.filterIcon;
                    liveAudio = (View) audioSection.fieldSwitch;
                    enabled = true;

                }

                liveAudio.setEnabled(enabled);
                break;
            default:
                fragment2 = fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // Live audio is written as given. Only the live video case enforces that live
                // audio depends on it.
                fragment2.getEncoderViewModel().activeSettings.setLiveAudio(switchState);
                break;
        }

    }
}
