/*
 * Click handler for the encoder's main settings screen. Each instance serves one control, chosen
 * by the action passed at construction. Action 0 shows a confirmation dialog titled reset_encoder,
 * whose ok button is handled by DialogClickListener with code 0. Action 7 stops the encoder, sets
 * needsRestart and pops back, the same steps the back callback takes for this fragment. Every
 * other action navigates to a sub-screen through a navigation action id.
 */
package app.encoder2;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderSettingsMainFragment;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Mapping: 1 audio, 2 recordings, 3 profiles, 4 IP cameras, 5 about, 6 stream, 8 boot. Any
     * value not listed, negatives included, goes to bitrate.
     */
    public final int action;

    public final EncoderSettingsMainFragment fragment;

    public SettingsClickListener(EncoderSettingsMainFragment fragment, int id) {
        this.action = id;
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view) {
        NavController navController;
        int destinationId;
        Fragment fragment;
        switch (action) {
            case 0:
                fragment = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the control is clicked.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(R.string.reset_encoder);
                // A non-cancellable dialog ignores back presses and touches outside it, so only
                // the two buttons close it.
                builder.setCancelable(false);
                // Both button handlers are built with code 0. The choice of the reset or dismiss
                // behaviour lies in those listener classes.
                builder.setNegativeButton("cancel", new DismissClickListener(0));
                builder.setPositiveButton("ok", new DialogClickListener(fragment, 0));
                builder.show();

                break;
            case 1:
                EncoderSettingsMainFragment fragment3 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment3, "this$0");
                navController = FragmentKt.findNavController(fragment3);
                destinationId = R.id.settings_to_audio;
                // navigate throws IllegalArgumentException if the action id is not reachable from
                // the current destination. The same holds for each branch below.
                navController.navigate(destinationId);
                break;
            case 2:
                EncoderSettingsMainFragment fragment4 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment4, "this$0");
                navController = FragmentKt.findNavController(fragment4);
                destinationId = R.id.settings_to_recordings;
                navController.navigate(destinationId);
                break;
            case 3:
                EncoderSettingsMainFragment fragment5 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment5, "this$0");
                navController = FragmentKt.findNavController(fragment5);
                destinationId = R.id.settings_to_profiles;
                navController.navigate(destinationId);
                break;
            case 4:
                EncoderSettingsMainFragment fragment6 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment6, "this$0");
                navController = FragmentKt.findNavController(fragment6);
                destinationId = R.id.settings_to_ipCameras;
                navController.navigate(destinationId);
                break;
            case 5:
                EncoderSettingsMainFragment fragment7 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment7, "this$0");
                navController = FragmentKt.findNavController(fragment7);
                destinationId = R.id.settings_to_about;
                navController.navigate(destinationId);
                break;
            case 6:
                EncoderSettingsMainFragment fragment8 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment8, "this$0");
                navController = FragmentKt.findNavController(fragment8);
                destinationId = R.id.settings_to_stream;
                navController.navigate(destinationId);
                break;
            case 7:
                EncoderSettingsMainFragment fragment9 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment9, "this$0");
                // Stopping and setting needsRestart happen before the pop, matching
                // FragmentBackCallback action 0. This keeps leaving by this control and by the
                // system back button consistent.
                fragment9.getEncoderViewModel().setRunning(false);
                fragment9.getEncoderViewModel().needsRestart = true;
                FragmentKt.findNavController(fragment9).popBackStack();
                break;

            case 8:
                EncoderSettingsMainFragment fragment10 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment10, "this$0");
                navController = FragmentKt.findNavController(fragment10);
                destinationId = R.id.settings_to_boot;
                navController.navigate(destinationId);
                break;
            default:
                EncoderSettingsMainFragment fragment1= this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment1, "this$0");
                navController = FragmentKt.findNavController(fragment1);
                // Being the default branch, this also catches any unexpected action value, which
                // then opens the bitrate screen.
                destinationId = R.id.settings_to_bitrate;
                navController.navigate(destinationId);
                break;
        }

    }
}
