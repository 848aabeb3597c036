/*
 * Handles the positive button of the viewer fragment's preset dialogs, with the mode fixed at
 * construction choosing one of three actions. Mode 0 sends a preset-modify request named from an
 * EditText. Mode 1 sends a preset-delete request for an FEPUPreset. Any other mode asks the view
 * model to rename preset 0 and resets the preset list and its three buttons. Both requests are
 * built the same way: the view model's fepuId and streamId go into a PTZPresetModifyMessage, and
 * Gson turns it into JSON. The JSON bytes are framed with a two-byte command and a four-byte
 * length, then queued on the view model's protocol client. Every branch dismisses the dialog last.
 */
package app.viewer;

import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.model.fepuRequests.PTZPresetModifyMessage;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;
import app.core.Helpers;
import app.playback.ViewerClient;
import net.valroza.SocketConnection;

public final class PresetDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is modify, 1 is delete, and any other value takes the
     * rename-and-reset path.
     */
    public final int mode;

    public final VideoViewerFragment fragment;

    /**
     * Its type depends on mode: an EditText for 0, an FEPUPreset for 1, and a SocketConnection
     * holding the preset buttons otherwise. A mismatch fails with a ClassCastException on click.
     */
    public final Object payload;

    public PresetDialogClickListener(VideoViewerFragment fragment, Object payload, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object payload = this.payload;
        VideoViewerFragment videoViewerFragment = this.fragment;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                Intrinsics.checkNotNullParameter((EditText) payload, "$editText");
                ViewerViewModel viewModel = videoViewerFragment.getViewModel();
                String newPresetName = ((EditText) payload).getText().toString();
                Intrinsics.checkNotNullParameter(newPresetName, "newPresetName");
                // fepuId and streamId must be set on the view model before the dialog is
                // confirmed. checkNotNull throws if either is still null, so no message is queued.
                Integer fepuIdOrNull = viewModel.fepuId;
                Intrinsics.checkNotNull(fepuIdOrNull);
                int fepuId = fepuIdOrNull.intValue();
                Integer streamIdOrNull = viewModel.streamId;
                Intrinsics.checkNotNull(streamIdOrNull);
                int streamId = streamIdOrNull.intValue();
                ViewerClient protocol = viewModel.protocol;
                // For a new preset the index is null and the old name empty, with the typed text
                // as the new name. The delete branch fills these fields the other way round.
                String json = new Gson().toJson(new PTZPresetModifyMessage(fepuId, streamId, null, "", newPresetName));
                short modifyCommand = MessagesConstants.Companion.getPTZ_PRESETS_Modify();
                // command id (2 bytes) and payload length (4 bytes), big-endian
                byte[] commandBytes = {(byte) ((0xffff & modifyCommand) >>> 8 & 0xff),
                        (byte) (modifyCommand & 0xff)};
                byte[] body = Helpers.encodeBytes("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
                int length = body.length;
                // Example: a 300-byte JSON gives 00 00 01 2C. The value is the JSON's byte count,
                // and the same count is passed to CCSMessage.
                byte[] lengthBytes = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff),
                        (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                // The frame is handed to the view model's protocol client, and the dialog is then
                // dismissed in this same call.
                protocol.enqueueOutput(new CCSMessage(commandBytes, lengthBytes, body, Integer.valueOf(length)).toByteArray());
                dialogInterface.dismiss();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                ViewerViewModel deleteViewModel = videoViewerFragment.getViewModel();
                FEPUPreset fepuPreset = (FEPUPreset) payload;
                int index = fepuPreset.getIndex();
                String deletePresetName = fepuPreset.getName();
                Intrinsics.checkNotNullParameter(deletePresetName, "deletePresetName");
                Integer deleteFepuIdOrNull = deleteViewModel.fepuId;
                Intrinsics.checkNotNull(deleteFepuIdOrNull);
                int deleteFepuId = deleteFepuIdOrNull.intValue();
                Integer deleteStreamIdOrNull = deleteViewModel.streamId;
                Intrinsics.checkNotNull(deleteStreamIdOrNull);
                ViewerClient deleteProtocol = deleteViewModel.protocol;
                // The delete request carries the preset's index and current name with a null new
                // name, the mirror of the modify request.
                String deleteJson = new Gson().toJson(new PTZPresetModifyMessage(deleteFepuId, deleteStreamIdOrNull.intValue(), Integer.valueOf(index), deletePresetName, null));
                short deleteCommand = MessagesConstants.Companion.getPTZ_PRESETS_Delete();
                byte[] deleteCommandBytes = {(byte) ((0xffff & deleteCommand) >>> 8 & 0xff),
                        (byte) (deleteCommand & 0xff)};
                byte[] deleteBody = Helpers.encodeBytes("defaultCharset()", deleteJson, "this as java.lang.String).getBytes(charset)");
                int deleteLength = deleteBody.length;
                byte[] deleteLengthBytes = {(byte) (deleteLength >>> 24 & 0xff), (byte) (deleteLength >>> 16 & 0xff),
                        (byte) (deleteLength >>> 8 & 0xff), (byte) (deleteLength & 0xff)};
                deleteProtocol.enqueueOutput(new CCSMessage(deleteCommandBytes, deleteLengthBytes, deleteBody, Integer.valueOf(deleteLength)).toByteArray());
                dialogInterface.dismiss();
                return;
            default:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                Intrinsics.checkNotNullParameter((SocketConnection) payload, "$dialogPresetModifyView");
                // This path does not read a preset from the payload and always renames index 0 to
                // "Home", with the same old and new name.
                videoViewerFragment.getViewModel().renamePreset(0, "Home", "Home");
                AbsListView absListView = videoViewerFragment.presetListView;
                Intrinsics.checkNotNull(absListView);
                // Clearing the choices and setting the adapter again drops the current selection,
                // so the list redraws with nothing chosen.
                absListView.clearChoices();
                ListView listView = videoViewerFragment.presetListView;
                Intrinsics.checkNotNull(listView);
                listView.setAdapter(videoViewerFragment.presetAdapter);
                // The payload's outputQueue, session and host fields hold the save, edit and
                // delete buttons. All three are made unclickable and switched to their disabled
                // icons, since no preset is selected any more.
                ImageButton saveButton = (ImageButton) ((SocketConnection) payload).outputQueue;
                saveButton.setClickable(false);
                ImageButton editButton = (ImageButton) ((SocketConnection) payload).session;
                editButton.setClickable(false);
                ImageButton deleteButton = (ImageButton) ((SocketConnection) payload).host;
                deleteButton.setClickable(false);
                saveButton.setImageResource(R.drawable.ic_save_preset_disable);
                editButton.setImageResource(R.drawable.ic_edit_preset_disable);
                deleteButton.setImageResource(R.drawable.ic_delete_preset_disable);
                dialogInterface.dismiss();
                return;
        }
    }
}
