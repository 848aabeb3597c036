/*
 * Handles two different clicks chosen by mode, with the types of owner, value and extra depending
 * on that mode. Mode 0, from the video viewer, asks to save the preset in value. On confirm it
 * hands that preset and the SocketConnection in extra to PresetRenameListener. Any other mode,
 * from the stream details screen, opens a recorded MP4 in an external player. The path is built
 * from the profile's recording directory, the fepu string in value and the file name held in the
 * ObjectRef in extra.
 */
package app.viewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.view.VideoViewerFragment;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.encoder2.DismissClickListener;
import net.valroza.SocketConnection;

public final class SavePresetOrPlayClickListener implements View.OnClickListener {
    public final int mode;

    public final ViewerBaseFragment owner;

    public final Object value;

    /**
     * A SocketConnection in mode 0, or otherwise an ObjectRef whose element is the file name.
     */
    public final Object extra;

    public SavePresetOrPlayClickListener(ViewerBaseFragment owner, Object value, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                VideoViewerFragment videoViewerFragment = (VideoViewerFragment) this.owner;
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                Intrinsics.checkNotNullParameter((SocketConnection) this.extra, "$dialogPresetModifyView");
                new AlertDialog.Builder(videoViewerFragment.requireContext()).setMessage(videoViewerFragment.getString(R.string.save_preset)).setPositiveButton(videoViewerFragment.getString(R.string.edit_continue), new PresetRenameListener((FEPUPreset) this.value, videoViewerFragment, (SocketConnection) this.extra)).setNegativeButton(R.string.cancel, new DismissClickListener(5)).create().show();
                return;
            default:
                ViewerStreamDetailsFragment viewerStreamDetailsFragment = (ViewerStreamDetailsFragment) this.owner;
                Intrinsics.checkNotNullParameter(viewerStreamDetailsFragment, "this$0");
                String fepu = (String) this.value;
                Intrinsics.checkNotNullParameter(fepu, "$fepu");
                // The ObjectRef is read at click time, so the file name is whatever its element
                // holds then, not when the listener was made.
                ObjectRef destinationFileName = (ObjectRef) this.extra;
                Intrinsics.checkNotNullParameter(destinationFileName, "$destinationFileName");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Example: a recording directory /sdcard/rec, fepu cam1 and file a.mp4 give the
                // URI /sdcard/rec/cam1/a.mp4.
                intent.setDataAndType(Uri.parse(viewerStreamDetailsFragment.getViewModel().profile.getRecDir() + "/" + fepu + "/" + ((String) destinationFileName.element)), "video/mp4");
                // FLAG_ACTIVITY_NEW_TASK launches the player in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    viewerStreamDetailsFragment.requireActivity().startActivity(intent);
                    return;
                } catch (Exception unused) {
                    Toast.makeText(viewerStreamDetailsFragment.getContext(), viewerStreamDetailsFragment.getString(R.string.no_suitable_player_found), Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
