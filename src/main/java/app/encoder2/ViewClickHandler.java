/*
 * Click listener whose mode decides how the two stored objects are read and what happens on a
 * click. Mode 0 sets the first RTSP source from a typed host and switches to it. Mode 1 asks
 * before saving a viewer preset. Mode 2 moves viewer storage to the SD card when one exists. Any
 * other mode passes the click to a wrapped listener and then dismisses a Snackbar.
 */
package app.encoder2;

import app.camera.CameraId;
import app.font.ContentHolder;
import app.viewer.PresetDialogClickListener;
import app.viewer.ViewerViewModel;
import app.ui.binding.FormBinding;
import net.valroza.SocketConnection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.RTSPServer;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.viewer.view.VideoViewerFragment;
import com.videosoft.android.viewer.view.ViewerSettingsFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final /* synthetic */ class ViewClickHandler implements View.OnClickListener {
    public final /* synthetic */ int mode;
    /**
     * Its type depends on mode: ContentHolder, VideoViewerFragment, Ref.BooleanRef or Snackbar.
     */
    public final /* synthetic */ Object payload;
    /**
     * Its type depends on mode: the encoder fragment, a SocketConnection, ViewerSettingsFragment
     * or a View.OnClickListener.
     */
    public final /* synthetic */ Object extra;

    public /* synthetic */ ViewClickHandler(int mode, Object first, Object second) {
        this.mode = mode;
        this.payload = first;
        this.extra = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ContentHolder holder = (ContentHolder) this.payload;
                Intrinsics.checkNotNullParameter(holder, "$view");
                EncoderVideoRecordFragment fragment = (EncoderVideoRecordFragment) this.extra;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EditText editText = (EditText) holder.target;
                // Blank input, including text that is only whitespace, shows a toast and leaves
                // settings unchanged.
                if (!kotlin.text.StringsKt.isBlank(editText.getText().toString())) {
                    ((RTSPServer) fragment.getViewModel().settings.getRtspSources().get(0)).setIsmohoc(true);
                    RTSPServer rTSPServer = (RTSPServer) fragment.getViewModel().settings.getRtspSources().get(0);
                    rTSPServer.setAddress("rtsp://" + ((Object) editText.getText()) + "/live");
                    fragment.getViewModel().selectCamera(CameraId.RTSPCamera1);
                    // The camera is selected before the refresh, so the refresh uses the new
                    // source; the dialog is closed only if one is open.
                    fragment.getViewModel().refreshCamera(false);
                    Dialog dialog = fragment.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.mohoc_choose), Toast.LENGTH_SHORT).show();
                }
                return;

            case 1:
                VideoViewerFragment viewerFragment = (VideoViewerFragment) this.payload;
                Intrinsics.checkNotNullParameter(viewerFragment, "this$0");
                SocketConnection socketConnection = (SocketConnection) this.extra;
                Intrinsics.checkNotNullParameter(socketConnection, "$dialogPresetModifyView");
                // The save happens only through the positive button, which passes the fragment and
                // connection to PresetDialogClickListener mode 2; cancel uses DismissClickListener
                // mode 7.
                new AlertDialog.Builder(viewerFragment.requireContext()).setMessage(viewerFragment.getString(R.string.save_preset)).setPositiveButton(viewerFragment.getString(R.string.edit_continue), new PresetDialogClickListener(viewerFragment, socketConnection, 2)).setNegativeButton(R.string.cancel, new  DismissClickListener(7)).create().show();
                return;

            case 2:
                Ref.BooleanRef sdcardExist = (Ref.BooleanRef) this.payload;
                Intrinsics.checkNotNullParameter(sdcardExist, "$sdcardExist");
                ViewerSettingsFragment viewerSettingsFragment = (ViewerSettingsFragment) this.extra;
                Intrinsics.checkNotNullParameter(viewerSettingsFragment, "this$0");
                // Storage switches to the SD card only when one was found, and the recording
                // folder is then taken from the folder input.
                if (sdcardExist.element) {
                    viewerSettingsFragment.getViewModel().profile.setStorageLocation("ExternalSDCard");
                    ViewerViewModel viewModel = viewerSettingsFragment.getViewModel();
                    FormBinding formBinding = viewerSettingsFragment.binding;
                    Intrinsics.checkNotNull(formBinding);
                    viewModel.setRecordingFolder(((EditText) formBinding.firstInput).getText().toString());
                } else {
                    Toast.makeText(viewerSettingsFragment.getContext(), viewerSettingsFragment.getString(R.string.storage_sdcard_not_found), Toast.LENGTH_SHORT).show();
                }
                return;

            default:
                ((View.OnClickListener) this.extra).onClick(view); ((Snackbar) this.payload).dismiss();
                return;
        }
    }
}
