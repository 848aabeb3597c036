/*
 * Switch listener for the encoder's main settings. It writes the new checked state into the
 * encoder view model's activeSettings. The action fixed at construction picks recordings (0),
 * location sending (1), live video (2) or live audio (any other value). Live video also controls
 * the live audio switch: turning video off forces audio off, unchecks that switch and disables it.
 * Turning video on re-enables the switch without checking it.
 */
package app.encoder2;

import android.view.View;
import android.widget.CompoundButton;

import com.videosoft.android.encoder.view.EncoderSettingsMainFragment;

import app.ui.binding.SectionedFieldBinding;
import app.ui.binding.SettingsToolbarBinding;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects which setting onCheckedChanged writes. Any value other than 0, 1 or 2 is treated as
     * live audio.
     */
    public final int action;

    public final EncoderSettingsMainFragment fragment;

    public SettingsCheckedListener(EncoderSettingsMainFragment fragment, int id) {
        this.action = id;
        this.fragment = fragment;
    }


    @Override
    public final void onCheckedChanged(CompoundButton view, boolean switchState) {
        EncoderSettingsMainFragment mainFragment;
        boolean enabled;

        View liveAudio;
        switch (action) {
            case 0:
                mainFragment = fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainFragment, "this$0");
                mainFragment.getEncoderViewModel().activeSettings.setEnableRecordings(switchState);
                break;
            case 1:
                mainFragment = fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainFragment, "this$0");
                mainFragment.getEncoderViewModel().activeSettings.setSendLocation(switchState);
                break;
            case 2:
                mainFragment = fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainFragment, "this$0");

                mainFragment.getEncoderViewModel().activeSettings.setLiveVideo(switchState);
                // live audio is only available while live video is on
                if (!mainFragment.getEncoderViewModel().activeSettings.getLiveVideo()) {
                    enabled = false;
                    // The setting is cleared and the switch unchecked together, so model and UI
                    // agree before the switch is disabled.
                    mainFragment.getEncoderViewModel().activeSettings.setLiveAudio(false);

                    SettingsToolbarBinding mainBinding = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(mainBinding);
                    SectionedFieldBinding audioField = (SectionedFieldBinding) mainBinding.filterIcon;
                    audioField.fieldSwitch.setChecked(false);
                    SettingsToolbarBinding toolbarBinding = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(toolbarBinding);
                    audioField = (SectionedFieldBinding) toolbarBinding.filterIcon;
                    liveAudio = (View) audioField.fieldSwitch;

                } else {
                    SettingsToolbarBinding settingsBinding = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(settingsBinding);
                    SectionedFieldBinding audioSection = (SectionedFieldBinding) settingsBinding.filterIcon;
                    // When video is on, only the switch is looked up. Its checked state and the
                    // stored audio value are left as they were.
                    liveAudio = (View) audioSection.fieldSwitch;
                    enabled = true;

                }

                // Example: switching video off leaves audio false and its switch disabled.
                // Switching video back on enables the switch, but audio stays off until the user
                // checks it.
                liveAudio.setEnabled(enabled);
                break;
            default:
                mainFragment = fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainFragment, "this$0");
                // Written without consulting live video. While video is off, the disabled switch
                // keeps the user from changing it.
                mainFragment.getEncoderViewModel().activeSettings.setLiveAudio(switchState);
                break;
        }

    }
}
