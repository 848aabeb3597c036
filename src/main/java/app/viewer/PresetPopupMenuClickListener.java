/*
 * Handles popup-menu choices in the viewer, with the item id carrying the chosen value. Mode 0
 * sends a go-to-preset request for the current device and stream over the view model's client.
 * Mode 1 and any unlisted value select a device, and modes 2 and 3 select a profile; each of these
 * starts viewing if no stream is subscribed yet. Every branch returns true, marking the click
 * handled.
 */
package app.viewer;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.viewer.model.fepuRequests.PTZPresetGotoRequest;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import java.nio.charset.Charset;

import app.playback.ViewerClient;
import kotlin.jvm.internal.Intrinsics;

public final class PresetPopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoViewerFragment fragment;
    public final int mode;

    public PresetPopupMenuClickListener(VideoViewerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        ViewerBaseFragment fragment;
        switch (this.mode) {
            case 0:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ViewerViewModel vm = fragment.getViewModel();
                // The item id is the preset index; it is kept as selectedPresetIndex so the preset
                // dialog can highlight it.
                int presetIndex = it.getItemId();
                vm.selectedPresetIndex = presetIndex;
                Integer fepuIdOrNull = vm.fepuId;
                // fepuId and streamId must be set on the view model before mode 0 runs; if either
                // is null, a NullPointerException is thrown here and nothing is sent.
                Intrinsics.checkNotNull(fepuIdOrNull);
                int fepuId = fepuIdOrNull.intValue();
                Integer streamIdOrNull = vm.streamId;
                Intrinsics.checkNotNull(streamIdOrNull);
                int streamId = streamIdOrNull.intValue();
                ViewerClient client = vm.protocol;
                PTZPresetGotoRequest request = new PTZPresetGotoRequest(fepuId, streamId, presetIndex);
                // The request is serialised to JSON with Gson and framed as a CCSMessage made of a
                // type header, a length header, the body bytes and the body length.
                String reqJson = new Gson().toJson(request);
                short type = MessagesConstants.Companion.getPTZ_PRESETS_GOTO();
                // Header: 2-byte message type and 4-byte length, big-endian
                byte[] reqType = {(byte) ((0xffff & type) >>> 8 & 0xff), (byte) (type & 0xff)};
                int length = reqJson.length();
                // For a 300-character JSON string the length bytes are 0, 0, 1, 44, since 300 = 1
                // × 256 + 44.
                byte[] reqLength = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff), (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                // The body is encoded with the platform default charset, while both length values
                // come from the string's character count.
                byte[] reqData = reqJson.getBytes(Charset.defaultCharset());
                Integer bodyLength = reqJson.length();
                CCSMessage message = new CCSMessage(reqType, reqLength, reqData, bodyLength);
                // The framed bytes are passed to the client through enqueueOutput, and nothing
                // here waits for a reply.
                client.enqueueOutput(message.toByteArray());
                return true;
            case 1:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().selectDevice(it.getItemId());
                // startViewing is called only when no stream is subscribed, so switching device
                // during playback does not call it again.
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
            case 2:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().selectProfile(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
            case 3:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().selectProfile(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
            default:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().selectDevice(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
        }
    }
}
