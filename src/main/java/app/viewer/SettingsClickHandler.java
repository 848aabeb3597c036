/*
 * Click handler for the viewer settings screen; kind picks the action: confirm a settings reset,
 * go back, toggle the bandwidth display, save the recording folder, or switch storage to Internal
 * and save the folder. Each action reads the fragment's binding or view model at the moment of the
 * click.
 */
package app.viewer;

import android.view.View;
import android.widget.EditText;

import androidx.navigation.fragment.FragmentKt;

import app.encoder2.DialogClickListener;
import app.encoder2.DismissClickListener;
import app.ui.binding.FormBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerSettingsFragment;

public final class SettingsClickHandler implements View.OnClickListener {
    public final int kind;
    public final ViewerSettingsFragment fragment;

    public SettingsClickHandler(ViewerSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final int i = this.kind;
        final ViewerSettingsFragment viewerSettingsFragment = this.fragment;
        switch (i) {
            case 0: {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(viewerSettingsFragment.requireContext());
                builder.setTitle(R.string.reset_settings_diag);
                // With cancelable off, back presses and outside taps do not close the dialog; only
                // cancel, which dismisses it, or ok, which goes to DialogClickListener kind 2, end
                // it.
                builder.setCancelable(false);
                builder.setNegativeButton("cancel", new DismissClickListener(8));
                builder.setPositiveButton("ok", new DialogClickListener(viewerSettingsFragment, 2));
                builder.show();
                return;
            }
            case 1:
                FragmentKt.findNavController(viewerSettingsFragment).popBackStack();
                return;
            case 2:
                // The flag is flipped in the profile first and then persisted with
                // saveServerSettings, so the saved settings hold the new value.
                viewerSettingsFragment.getViewModel().profile.setShowBandwidth(!viewerSettingsFragment.getViewModel().profile.getShowBandwidth());
                viewerSettingsFragment.getViewModel().saveServerSettings();
                return;
            case 3: {
                FormBinding formBinding = viewerSettingsFragment.binding;
                // The folder is saved only when the input passes the StringsKt.isBlank check.
                if (!kotlin.text.StringsKt.isBlank(((EditText) formBinding.firstInput).getText().toString())) {
                    ViewerViewModel viewModel = viewerSettingsFragment.getViewModel();
                    FormBinding formBinding2 = viewerSettingsFragment.binding;
                    viewModel.setRecordingFolder(((EditText) formBinding2.firstInput).getText().toString());
                }
                return;
            }
            default: {
                // Unlike kind 3, this branch saves the folder text without the blank check, after
                // first setting the storage location to Internal.
                viewerSettingsFragment.getViewModel().profile.setStorageLocation("Internal");
                ViewerViewModel viewModel2 = viewerSettingsFragment.getViewModel();
                FormBinding formBinding3 = viewerSettingsFragment.binding;
                viewModel2.setRecordingFolder(((EditText) formBinding3.firstInput).getText().toString());
                return;
            }
        }
    }
}
