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

/**
 * Positive-button handler for the preset dialogs. The runtime type of payload depends on mode: an
 * EditText for 0 (send a name), an FEPUPreset for 1 (delete), and a SocketConnection whose fields
 * hold the save, edit and delete ImageButtons for any other value. A wrong pairing throws
 * ClassCastException.
 */
public final class PresetDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final VideoViewerFragment fragment;

    public final Object payload;

    public PresetDialogClickListener(VideoViewerFragment videoViewerFragment, Object obj, int i) {
        this.mode = i;
        this.fragment = videoViewerFragment;
        this.payload = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.payload;
        VideoViewerFragment videoViewerFragment = this.fragment;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                Intrinsics.checkNotNullParameter((EditText) obj, "$editText");
                ViewerViewModel fragmentHost = videoViewerFragment.getViewModel();
                String newPresetName = ((EditText) obj).getText().toString();
                Intrinsics.checkNotNullParameter(newPresetName, "newPresetName");
                // fepuId and streamId are unboxed, so both must be set on the view model before
                // this runs; a null throws on intValue().
                Integer num = fragmentHost.fepuId;
                Intrinsics.checkNotNull(num);
                int intValue = num.intValue();
                Integer num2 = fragmentHost.streamId;
                Intrinsics.checkNotNull(num2);
                int intValue2 = num2.intValue();
                ViewerClient protocol = fragmentHost.protocol;
                // Only the new name is sent here, with no index and an empty old name; the delete
                // request below sends the preset's index and current name instead.
                String json = new Gson().toJson(new PTZPresetModifyMessage(intValue, intValue2, null, "", newPresetName));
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
                protocol.enqueueOutput(new CCSMessage(commandBytes, lengthBytes, body, Integer.valueOf(length)).toByteArray());
                // Dismissed only after send returns, so an exception from send leaves the dialog
                // open.
                dialogInterface.dismiss();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                ViewerViewModel fragmentHost2 = videoViewerFragment.getViewModel();
                FEPUPreset fepuPreset = (FEPUPreset) obj;
                int index = fepuPreset.getIndex();
                String deletePresetName = fepuPreset.getName();
                Intrinsics.checkNotNullParameter(deletePresetName, "deletePresetName");
                Integer num3 = fragmentHost2.fepuId;
                Intrinsics.checkNotNull(num3);
                int intValue3 = num3.intValue();
                Integer num4 = fragmentHost2.streamId;
                Intrinsics.checkNotNull(num4);
                ViewerClient protocol2 = fragmentHost2.protocol;
                String json2 = new Gson().toJson(new PTZPresetModifyMessage(intValue3, num4.intValue(), Integer.valueOf(index), deletePresetName, null));
                short deleteCommand = MessagesConstants.Companion.getPTZ_PRESETS_Delete();
                // Same framing as the request above: high byte of the command id first, so 0x0102
                // becomes {0x01, 0x02}.
                byte[] commandBytes2 = {(byte) ((0xffff & deleteCommand) >>> 8 & 0xff),
                        (byte) (deleteCommand & 0xff)};
                byte[] body2 = Helpers.encodeBytes("defaultCharset()", json2, "this as java.lang.String).getBytes(charset)");
                int length2 = body2.length;
                byte[] lengthBytes2 = {(byte) (length2 >>> 24 & 0xff), (byte) (length2 >>> 16 & 0xff),
                        (byte) (length2 >>> 8 & 0xff), (byte) (length2 & 0xff)};
                protocol2.enqueueOutput(new CCSMessage(commandBytes2, lengthBytes2, body2, Integer.valueOf(length2)).toByteArray());
                dialogInterface.dismiss();
                return;
            default:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                Intrinsics.checkNotNullParameter((SocketConnection) obj, "$dialogPresetModifyView");
                // Re-saves preset 0 under the name "Home", then drops the list selection.
                videoViewerFragment.getViewModel().renamePreset(0, "Home", "Home");
                AbsListView absListView = videoViewerFragment.presetListView;
                Intrinsics.checkNotNull(absListView);
                // With no preset checked, the save, edit and delete buttons below are made
                // unclickable and shown with their disabled icons.
                absListView.clearChoices();
                ListView listView = videoViewerFragment.presetListView;
                Intrinsics.checkNotNull(listView);
                // Setting the adapter again makes the list rebuild its rows after clearChoices.
                listView.setAdapter(videoViewerFragment.presetAdapter);
                ImageButton imageButton = (ImageButton) ((SocketConnection) obj).outputQueue;
                imageButton.setClickable(false);
                ImageButton imageButton2 = (ImageButton) ((SocketConnection) obj).session;
                imageButton2.setClickable(false);
                ImageButton imageButton3 = (ImageButton) ((SocketConnection) obj).host;
                imageButton3.setClickable(false);
                imageButton.setImageResource(R.drawable.ic_save_preset_disable);
                imageButton2.setImageResource(R.drawable.ic_edit_preset_disable);
                imageButton3.setImageResource(R.drawable.ic_delete_preset_disable);
                dialogInterface.dismiss();
                return;
        }
    }
}
