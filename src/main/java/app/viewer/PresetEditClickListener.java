/*
 * Handles taps on a preset's edit and delete controls by opening a confirmation dialog. Mode 0
 * shows an EditText prefilled with the preset's name and passes it to PresetRenameListener, which
 * decides whether to send a rename. Any other mode asks to delete and hands the preset to
 * PresetDialogClickListener in its delete mode. Cancel in both dialogs goes to a
 * DismissClickListener.
 */
package app.viewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;
import app.encoder2.DismissClickListener;

public final class PresetEditClickListener implements View.OnClickListener {
    /**
     * 0 opens the rename dialog, and any other value opens the delete dialog.
     */
    public final int mode;

    public final VideoViewerFragment fragment;

    public final FEPUPreset preset;

    public PresetEditClickListener(VideoViewerFragment fragment, FEPUPreset preset, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preset = preset;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        final VideoViewerFragment videoViewerFragment = this.fragment;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                // A new EditText is created on each tap, so each dialog reads its own text when
                // confirmed.
                final EditText editText = new EditText(videoViewerFragment.requireContext());
                AlertDialog.Builder negativeButton = new AlertDialog.Builder(videoViewerFragment.requireContext()).setMessage(videoViewerFragment.getString(R.string.change_the_name_of_this_preset));
                final FEPUPreset fepuPreset = this.preset;
                editText.setText(fepuPreset.getName());
                negativeButton.setView(editText).setPositiveButton(videoViewerFragment.getString(R.string.edit_continue), new PresetRenameListener(editText, fepuPreset, videoViewerFragment)).setNegativeButton(R.string.cancel, new DismissClickListener(6)).create().show();
                return;
            default:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                // Mode 1 of PresetDialogClickListener casts its payload to FEPUPreset, which this
                // preset satisfies.
                new AlertDialog.Builder(videoViewerFragment.requireContext()).setMessage(videoViewerFragment.getString(R.string.delete_preset)).setPositiveButton(videoViewerFragment.getString(R.string.edit_continue), new PresetDialogClickListener(videoViewerFragment, this.preset, 1)).setNegativeButton(R.string.cancel, new DismissClickListener(4)).create().show();
                return;
        }
    }
}
