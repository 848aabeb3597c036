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

/**
 * mode picks the action: 0 goes to a PTZ preset, 2 and 3 select a profile, 1 and any other value
 * select a device.
 */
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
                Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
                ViewerViewModel vm = fragment.getViewModel();
                // The item id is the preset index; it is kept as lastStreamIndex so the preset
                // dialog can highlight it.
                int i = it.getItemId();
                vm.lastStreamIndex = i;
                Integer num = vm.fepuId;
                // fepuId and streamId must be set; a null throws before the request is built.
                Intrinsics.checkNotNull(num);
                int fepuId = num.intValue();
                Integer num2 = vm.streamId;
                Intrinsics.checkNotNull(num2);
                int streamId = num2.intValue();
                ViewerClient clientVptr = vm.protocol;
                PTZPresetGotoRequest request = new PTZPresetGotoRequest(fepuId, streamId, i);
                String reqJson = new Gson().toJson(request);
                short type = MessagesConstants.Companion.getPTZ_PRESETS_GOTO();
                // Header: 2-byte message type and 4-byte length, big-endian
                byte[] reqType = {(byte) ((0xffff & type) >>> 8 & 0xff), (byte) (type & 0xff)};
                int length = reqJson.length();
                byte[] reqLength = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff), (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                byte[] reqData = reqJson.getBytes(Charset.defaultCharset());
                Integer num3 = reqJson.length();
                CCSMessage request2 = new CCSMessage(reqType, reqLength, reqData, num3);
                clientVptr.enqueueOutput(request2.toByteArray());
                // Returning true marks the click as handled.
                return true;
            case 1:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
                // The item id is passed to selectDevice; viewing starts only when no stream is
                // subscribed yet, so an active subscription is not restarted here.
                fragment.getViewModel().selectDevice(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
            case 2:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
                // Modes 2 and 3 behave the same.
                fragment.getViewModel().selectProfile(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
            case 3:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
                fragment.getViewModel().selectProfile(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
            default:
                fragment = this.fragment;
                Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
                fragment.getViewModel().selectDevice(it.getItemId());
                if (!fragment.getViewModel().streamSubscribed) {
                    fragment.getViewModel().startViewing();
                }
                return true;
        }
    }
}
