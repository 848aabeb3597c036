/*
 * Turns one click handler into many navigation actions, with action choosing both what happens and
 * what type target must have. Most actions pop the back stack of the fragment passed as target.
 * Action 0 dismisses a dialog, 9 navigates from the PIN screen to login, 10 hands the click to
 * Navigation's own listener for the given directions, and 11 does nothing. A target whose type
 * does not match the action fails with ClassCastException on click, not at construction.
 */
package app.encoder2;

import android.app.Dialog;
import android.view.View;

import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.videosoft.android.combined.view.ServerSettingsFragment;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderProfileEditFragment;
import com.videosoft.android.encoder.view.EncoderSettingProfilesFragment;
import com.videosoft.android.encoder.view.EncoderSettingsAboutFragment;
import com.videosoft.android.encoder.view.EncoderSettingsAudioFragment;
import com.videosoft.android.encoder.view.EncoderSettingsBitrateFragment;
import com.videosoft.android.encoder.view.EncoderSettingsBoot;
import com.videosoft.android.encoder.view.EncoderSettingsCamerasFragment;
import com.videosoft.android.encoder.view.EncoderSettingsStream;
import com.videosoft.android.viewer.view.PinFragment;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * 0 dialog, 1 to 8 the listed settings fragments, 9 PinFragment, 10 NavDirections, 11 ignored,
     * any other value ServerSettingsFragment.
     */
    public final int action;
    /**
     * Never read by action 11; every other action casts it, and all but action 10 then check it
     * with checkNotNullParameter.
     */
    public final Object target;

    public NavigationClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0 -> {
                Dialog dialog = (Dialog) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Action 0 only closes the dialog; no navigation happens.
                dialog.dismiss();
            }
            case 1 -> {
                EncoderProfileEditFragment fragment = (EncoderProfileEditFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // popBackStack returns to the previous destination of the fragment's nav graph;
                // its boolean result, telling whether anything was popped, is ignored.
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 2 -> {
                EncoderSettingProfilesFragment fragment = (EncoderSettingProfilesFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 3 -> {
                EncoderSettingsAboutFragment fragment = (EncoderSettingsAboutFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 4 -> {
                EncoderSettingsAudioFragment fragment = (EncoderSettingsAudioFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 5 -> {
                EncoderSettingsBitrateFragment fragment = (EncoderSettingsBitrateFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 6 -> {
                EncoderSettingsBoot fragment = (EncoderSettingsBoot) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 7 -> {
                EncoderSettingsCamerasFragment fragment = (EncoderSettingsCamerasFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 8 -> {
                EncoderSettingsStream fragment = (EncoderSettingsStream) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
            case 9 -> {
                PinFragment fragment = (PinFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Uses the viewer_pin_to_login action id rather than popping, so the PIN screen
                // moves forward to login.
                FragmentKt.findNavController(fragment).navigate(R.id.viewer_pin_to_login);
            }
            case 10 -> {
                // A new listener is built on every click and run at once with the clicked view,
                // which it uses to find the NavController.
                Navigation.createNavigateOnClickListener((NavDirections) this.target).onClick(view);
            }
            // Action 11 consumes the click without any effect.
            case 11 -> {
            }
            default -> {
                ServerSettingsFragment fragment = (ServerSettingsFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();
            }
        }

    }
}
