/*
 * Routes clicks on the video viewer screen through one listener class; the integer action given at
 * construction picks the branch in onClick. Branches toggle local state, navigate, open popup
 * menus or dialogs, or send stream commands through the view model's protocol client. The rewind
 * and fast-forward branches read the current mode from the view model's LiveData and map it to the
 * next signed speed. They send that speed with the stored fepu, stream and camera ids. The live,
 * play and pause branches instead serialise an FEPURecordingRequest to JSON and queue a framed
 * CCSMessage. The default branch builds a date-time dialog and stores it in the fragment, and
 * action 21 later dismisses it, so that dialog must exist before a click of action 21.
 */
package app.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import androidx.viewbinding.ViewBindings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.navigation.fragment.FragmentKt;

import app.core.Helpers;
import app.dispatch.DateTimeSetupBinding;
import app.encoder2.DismissClickListener;
import app.playback.PlaybackState;
import app.playback.ViewerClient;
import app.ui.binding.VideoViewerBinding;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.Devices;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.fepuRequests.FEPURecordingRequest;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import java.util.ArrayList;

import org.joda.time.DateTime;

/** Click handlers of the video viewer screen, chosen by the action id. */
public final class ViewerClickListener implements View.OnClickListener {
    /**
     * Values 0 to 27 each have their own case in onClick; any other value falls to the default
     * branch and opens the date-time dialog.
     */
    public final int actionId;
    /**
     * Every branch acts on this fragment, and most of them go through its view model.
     */
    public final VideoViewerFragment fragment;

    /**
     * One instance serves one view, and the caller supplies the action that view needs; the
     * default branch does this itself when it gives its cancel button action 21.
     */
    public ViewerClickListener(VideoViewerFragment videoViewerFragment, int actionId) {
        this.actionId = actionId;
        this.fragment = videoViewerFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case first null-checks this local, so a null fragment throws before any work is
        // done.
        VideoViewerFragment fragment = this.fragment;
        // Shared by the rewind and fast-forward cases, and each of them assigns it before use.
        int speed;
        switch (this.actionId) {
            case 0: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Many actions are gated on isReady; while it is false the click is simply
                // ignored.
                if (fragment.getViewModel().isReady()) {
                    VideoViewerBinding videoViewerBinding = fragment.binding;
                    Intrinsics.checkNotNull(videoViewerBinding);
                    FrameLayout pnlFlash = videoViewerBinding.pnlFlash;
                    Intrinsics.checkNotNullExpressionValue(pnlFlash, "binding.pnlFlash");
                    // The panel flashes, and then view-fragment action 1 runs.
                    fragment.flashPanel(pnlFlash, new ViewerFragmentAction(fragment, 1));
                    return;
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Flips the paused flag of the shared playback state; with no state, nothing
                // changes and the button shows the unmute icon.
                PlaybackState playbackState = fragment.getViewModel().audioHelper;
                if (playbackState != null) {
                    playbackState.paused = !playbackState.paused;
                }
                VideoViewerBinding videoViewerBinding = fragment.binding;
                Intrinsics.checkNotNull(videoViewerBinding);
                PlaybackState currentState = fragment.getViewModel().audioHelper;
                // The icon follows the flag after the flip: paused shows the mute icon, while not
                // paused or no state shows unmute. Case 12 does the same for the second mute
                // button.
                videoViewerBinding.muteButton.setImageResource((currentState == null || !currentState.paused) ? R.drawable.ic_unmute : R.drawable.ic_mute);
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Same as action 0, except that view-fragment action 2 runs after the flash.
                if (fragment.getViewModel().isReady()) {
                    VideoViewerBinding videoViewerBinding = fragment.binding;
                    Intrinsics.checkNotNull(videoViewerBinding);
                    FrameLayout pnlFlash = videoViewerBinding.pnlFlash;
                    Intrinsics.checkNotNullExpressionValue(pnlFlash, "binding.pnlFlash");
                    fragment.flashPanel(pnlFlash, new ViewerFragmentAction(fragment, 2));
                    return;
                }
                return;
            }
            case 3: {
                // Next rewind speed for the current playback mode
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ViewerViewModel viewModel = fragment.getViewModel();
                LiveData liveData = viewModel.modeData;
                // Nothing is sent while the mode is null or equals the literal compared below.
                if (liveData.getValue() != null) {
                    String currentMode = (String) liveData.getValue();
                    if (!Intrinsics.areEqual(currentMode, "unspported")) {
                        // Default for any mode not matched below. Traced steps: rwdx1 gives -2,
                        // rwdx2 gives -4, rwdx4 keeps -8, rwdx8 gives -16 and rwdx16 gives -32.
                        // rwdx32 and every ffwd, live, play or pause mode give -1.
                        speed = -8;
                        if (currentMode != null) {
                            // Switching on hashCode and then confirming with equals works like a
                            // string switch. A string whose hash matches a label but whose text
                            // differs keeps the default speed.
                            switch (currentMode.hashCode()) {
                                case -1276949753:
                                    if (currentMode.equals("ffwdx2")) {
                                        speed = -1;
                                    }
                                    break;
                                case -1276949751:
                                    if (currentMode.equals("ffwdx4")) {
                                        speed = -1;
                                    }
                                    break;
                                case -1276949747:
                                    if (currentMode.equals("ffwdx8")) {
                                        speed = -1;
                                    }
                                    break;
                                case -930736656:
                                    if (currentMode.equals("ffwdx16")) {
                                        speed = -1;
                                    }
                                    break;
                                case -930736598:
                                    if (currentMode.equals("ffwdx32")) {
                                        speed = -1;
                                    }
                                    break;
                                case -918249090:
                                    if (currentMode.equals("rwdx16")) {
                                        speed = -32;
                                    }
                                    break;
                                case -918249032:
                                    if (currentMode.equals("rwdx32")) {
                                        speed = -1;
                                    }
                                    break;
                                case 3322092:
                                    if (currentMode.equals("live")) {
                                        speed = -1;
                                    }
                                    break;
                                case 3443508:
                                    if (currentMode.equals("play")) {
                                        speed = -1;
                                    }
                                    break;
                                case 106440182:
                                    if (currentMode.equals("pause")) {
                                        speed = -1;
                                    }
                                    break;
                                case 108926392:
                                    if (currentMode.equals("rwdx1")) {
                                        speed = -2;
                                    }
                                    break;
                                case 108926393:
                                    if (currentMode.equals("rwdx2")) {
                                        speed = -4;
                                    }
                                    break;
                                case 108926395:
                                    currentMode.equals("rwdx4");
                                    break;
                                case 108926399:
                                    if (currentMode.equals("rwdx8")) {
                                        speed = -16;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (speed != 0) {
                            // All three ids are unboxed here, so each must already be set in the
                            // view model, or checkNotNull throws.
                            Integer boxedFepuId = viewModel.fepuId;
                            Intrinsics.checkNotNull(boxedFepuId);
                            int fepuIdData = boxedFepuId;
                            Integer boxedStreamId = viewModel.streamId;
                            Intrinsics.checkNotNull(boxedStreamId);
                            int streamIdData = boxedStreamId;
                            Integer boxedChannelId = viewModel.cameraNumber;
                            Intrinsics.checkNotNull(boxedChannelId);
                            int channelIdData = boxedChannelId;
                            viewModel.protocol.sendFastCommand(fepuIdData, streamIdData, channelIdData, speed);
                        }
                    }
                }
                return;
            }
            case 4: {
                // Next fast-forward speed for the current playback mode
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ViewerViewModel viewModel = fragment.getViewModel();
                LiveData liveData = viewModel.modeData;
                if (liveData.getValue() != null) {
                    String currentMode = (String) liveData.getValue();
                    if (!Intrinsics.areEqual(currentMode, "unspported")) {
                        // Traced steps: ffwdx2 gives 4, ffwdx4 gives 8, ffwdx8 gives 16 and
                        // ffwdx16 gives 32. ffwdx32 and every rwdx, live, play or pause mode give
                        // 2. A mode with no label, or a hash match whose text differs, gets 8.
                        if (currentMode != null) {
                            switch (currentMode.hashCode()) {
                                case -1276949753:
                                    if (currentMode.equals("ffwdx2")) {
                                        speed = 4;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case -1276949751:
                                    currentMode.equals("ffwdx4");
                                    speed = 8;
                                    break;
                                case -1276949747:
                                    if (currentMode.equals("ffwdx8")) {
                                        speed = 16;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case -930736656:
                                    if (currentMode.equals("ffwdx16")) {
                                        speed = 32;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case -930736598:
                                    if (currentMode.equals("ffwdx32")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case -918249090:
                                    if (currentMode.equals("rwdx16")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case -918249032:
                                    if (currentMode.equals("rwdx32")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 3322092:
                                    if (currentMode.equals("live")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 3443508:
                                    if (currentMode.equals("play")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 106440182:
                                    if (currentMode.equals("pause")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 108926392:
                                    if (currentMode.equals("rwdx1")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 108926393:
                                    if (currentMode.equals("rwdx2")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 108926395:
                                    if (currentMode.equals("rwdx4")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                case 108926399:
                                    if (currentMode.equals("rwdx8")) {
                                        speed = 2;
                                        break;
                                    }
                                    speed = 8;
                                    break;
                                default:
                                    speed = 8;
                                    break;
                            }
                        } else {
                            speed = 8;
                        }
                        // Sent through the same call with the same ids as rewind; only the
                        // positive speed passed differs.
                        if (speed != 0) {
                            Integer boxedFepuId = viewModel.fepuId;
                            Intrinsics.checkNotNull(boxedFepuId);
                            int fepuIdData = boxedFepuId;
                            Integer boxedStreamId = viewModel.streamId;
                            Intrinsics.checkNotNull(boxedStreamId);
                            int streamIdData = boxedStreamId;
                            Integer boxedChannelId = viewModel.cameraNumber;
                            Intrinsics.checkNotNull(boxedChannelId);
                            int channelIdData = boxedChannelId;
                            viewModel.protocol.sendFastCommand(fepuIdData, streamIdData, channelIdData, speed);
                        }
                    }
                }
                return;
            }
            // Requests the live stream. The three ids go into an FEPURecordingRequest, Gson turns
            // it into JSON, and the JSON is framed with a command and a length and queued on the
            // protocol client.
            case 5: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ViewerViewModel viewModel = fragment.getViewModel();
                Integer boxedFepuId = viewModel.fepuId;
                Intrinsics.checkNotNull(boxedFepuId);
                int fepuId = boxedFepuId;
                Integer boxedStreamId = viewModel.streamId;
                Intrinsics.checkNotNull(boxedStreamId);
                int streamId = boxedStreamId;
                Integer boxedChannelId = viewModel.cameraNumber;
                Intrinsics.checkNotNull(boxedChannelId);
                int channelId = boxedChannelId;
                ViewerClient client = viewModel.protocol;
                FEPURecordingRequest request = new FEPURecordingRequest(fepuId, streamId, channelId);
                String json = new Gson().toJson(request);
                // A short widens to int with sign extension, so masking with 0xffff keeps only its
                // 16 bits before the high byte is taken.
                short command = MessagesConstants.Companion.getSTREAM_LIVE();
                // Big-endian 2-byte command and 4-byte payload length
                byte[] commandBytes = {(byte) ((0xffff & command) >>> 8 & 0xff),
                        (byte) (command & 0xff)};
                // The length field holds json.length(), a count of characters; for example, a
                // 300-character JSON gives the bytes 0x00, 0x00, 0x01, 0x2C.
                int length = json.length();
                byte[] lengthBytes = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff),
                        (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                byte[] payload = Helpers.encodeBytes("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
                Integer payloadLength = json.length();
                // CCSMessage receives the split header, the payload and the character count, and
                // its byte array is what gets queued.
                client.enqueueOutput(new CCSMessage(commandBytes, lengthBytes, payload, payloadLength).toByteArray());
                return;
            }
            // Chooses between pause and play from the fragment's isPlaying flag. Both sends build
            // the same frame as action 5 and differ only in the command constant.
            case 6: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.isPlaying) {
                    ViewerViewModel viewModel = fragment.getViewModel();
                    Integer boxedFepuId = viewModel.fepuId;
                    Intrinsics.checkNotNull(boxedFepuId);
                    int fepuId = boxedFepuId;
                    Integer boxedStreamId = viewModel.streamId;
                    Intrinsics.checkNotNull(boxedStreamId);
                    int streamId = boxedStreamId;
                    Integer boxedChannelId = viewModel.cameraNumber;
                    Intrinsics.checkNotNull(boxedChannelId);
                    int channelId = boxedChannelId;
                    ViewerClient client = viewModel.protocol;
                    FEPURecordingRequest request = new FEPURecordingRequest(fepuId, streamId, channelId);
                    String json = new Gson().toJson(request);
                    short command = MessagesConstants.Companion.getSTREAM_PAUSE();
                    byte[] commandBytes = {(byte) ((0xffff & command) >>> 8 & 0xff),
                            (byte) (command & 0xff)};
                    int length = json.length();
                    byte[] lengthBytes = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff),
                            (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                    byte[] payload = Helpers.encodeBytes("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
                    Integer payloadLength = json.length();
                    client.enqueueOutput(new CCSMessage(commandBytes, lengthBytes, payload, payloadLength).toByteArray());
                    return;
                }
                // Reached only when the fragment is not playing, so the play command is sent.
                ViewerViewModel viewModel = fragment.getViewModel();
                Integer boxedFepuId = viewModel.fepuId;
                Intrinsics.checkNotNull(boxedFepuId);
                int fepuId = boxedFepuId;
                Integer boxedStreamId = viewModel.streamId;
                Intrinsics.checkNotNull(boxedStreamId);
                int streamId = boxedStreamId;
                Integer boxedChannelId = viewModel.cameraNumber;
                Intrinsics.checkNotNull(boxedChannelId);
                int channelId = boxedChannelId;
                ViewerClient client = viewModel.protocol;
                FEPURecordingRequest request = new FEPURecordingRequest(fepuId, streamId, channelId);
                String json = new Gson().toJson(request);
                short command = MessagesConstants.Companion.getSTREAM_PLAY();
                byte[] commandBytes = {(byte) ((0xffff & command) >>> 8 & 0xff),
                        (byte) (command & 0xff)};
                int length = json.length();
                byte[] lengthBytes = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff),
                        (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                byte[] payload = Helpers.encodeBytes("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
                Integer payloadLength = json.length();
                client.enqueueOutput(new CCSMessage(commandBytes, lengthBytes, payload, payloadLength).toByteArray());
                return;
            }
            // Opens the details screen only when ready, after clearing autoStart and marking the
            // video paused. Action 8 does the same but leaves autoStart untouched.
            case 7:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    fragment.getViewModel().autoStart = false;
                    fragment.getViewModel().videoPaused = true;
                    FragmentKt.findNavController(fragment).navigate(R.id.viewer_stream_to_details);
                    return;
                }
                return;
            case 8:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    fragment.getViewModel().videoPaused = true;
                    FragmentKt.findNavController(fragment).navigate(R.id.viewer_stream_to_details);
                    return;
                }
                return;
            // Opens settings with no readiness check, clearing autoStart and marking the video
            // paused; action 11 only marks it paused.
            case 9:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().autoStart = false;
                fragment.getViewModel().videoPaused = true;
                FragmentKt.findNavController(fragment).navigate(R.id.viewer_video_to_settings);
                return;
            // Shows a popup of profile titles anchored on the clicked view. Each item's id is its
            // list index i, and the item at the view model's profile index is coloured red; with a
            // null index, none is. Action 18 builds the same menu but passes listener action 2
            // instead of 3.
            case 10: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    Context context = fragment.requireContext();
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    ArrayList profileTitles = fragment.getViewModel().getProfileTitles();
                    // The size is read once, before the loop, and the menu is shown even when the
                    // list is empty.
                    int size = profileTitles.size();
                    for (int i = 0; i < size; i++) {
                        CharSequence title = (CharSequence) profileTitles.get(i);
                        SpannableString spannableString = new SpannableString(title);
                        Integer profileIndex = fragment.getViewModel().profileIndex;
                        if (profileIndex != null && i == profileIndex.intValue()) {
                            // Current selection is shown in red
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                        }
                        popupMenu.getMenu().add(0, i, 0, spannableString);
                    }
                    popupMenu.setOnMenuItemClickListener(new PresetPopupMenuClickListener(fragment, 3));
                    popupMenu.show();
                    return;
                }
                return;
            }
            case 11:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().videoPaused = true;
                FragmentKt.findNavController(fragment).navigate(R.id.viewer_video_to_settings);
                return;
            case 12: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                PlaybackState playbackState = fragment.getViewModel().audioHelper;
                if (playbackState != null) {
                    playbackState.paused = !playbackState.paused;
                }
                VideoViewerBinding videoViewerBinding = fragment.binding;
                Intrinsics.checkNotNull(videoViewerBinding);
                PlaybackState currentState = fragment.getViewModel().audioHelper;
                videoViewerBinding.secondMuteButton.setImageResource((currentState == null || !currentState.paused) ? R.drawable.ic_unmute : R.drawable.ic_mute);
                return;
            }
            // Actions 13 and 14 toggle the controls only when ready, 15 only while taps are
            // enabled, and 23 always.
            case 13:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    fragment.toggleControls();
                    return;
                }
                return;
            case 14:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    fragment.toggleControls();
                    return;
                }
                return;
            case 15:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.tapEnabled) {
                    fragment.toggleControls();
                    return;
                }
                return;
            // Same menu pattern as action 10, but it lists device titles from the capabilities,
            // and the device at deviceIndex is red. Action 17 differs only in passing listener
            // action 4 instead of 1.
            case 16: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    Context context = fragment.requireContext();
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    int size = fragment.getViewModel().getCapabilities().getDevices().size();
                    for (int i = 0; i < size; i++) {
                        // String.valueOf turns a null device title into the text "null" rather
                        // than failing.
                        String title = String.valueOf(((Devices) fragment.getViewModel().getCapabilities().getDevices().get(i)).getTitle());
                        SpannableString spannableString = new SpannableString(title);
                        Integer deviceIndex = fragment.getViewModel().deviceIndex;
                        if (deviceIndex != null && i == deviceIndex.intValue()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                        }
                        popupMenu.getMenu().add(0, i, 0, spannableString);
                    }
                    popupMenu.setOnMenuItemClickListener(new PresetPopupMenuClickListener(fragment, 1));
                    popupMenu.show();
                    return;
                }
                return;
            }
            case 17: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    Context context = fragment.requireContext();
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    int size = fragment.getViewModel().getCapabilities().getDevices().size();
                    for (int i = 0; i < size; i++) {
                        String title = String.valueOf(((Devices) fragment.getViewModel().getCapabilities().getDevices().get(i)).getTitle());
                        SpannableString spannableString = new SpannableString(title);
                        Integer deviceIndex = fragment.getViewModel().deviceIndex;
                        if (deviceIndex != null && i == deviceIndex.intValue()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                        }
                        popupMenu.getMenu().add(0, i, 0, spannableString);
                    }
                    popupMenu.setOnMenuItemClickListener(new PresetPopupMenuClickListener(fragment, 4));
                    popupMenu.show();
                    return;
                }
                return;
            }
            case 18: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (fragment.getViewModel().isReady()) {
                    Context context = fragment.requireContext();
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    ArrayList profileTitles = fragment.getViewModel().getProfileTitles();
                    int size = profileTitles.size();
                    for (int i = 0; i < size; i++) {
                        CharSequence title = (CharSequence) profileTitles.get(i);
                        SpannableString spannableString = new SpannableString(title);
                        Integer profileIndex = fragment.getViewModel().profileIndex;
                        if (profileIndex != null && i == profileIndex.intValue()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                        }
                        popupMenu.getMenu().add(0, i, 0, spannableString);
                    }
                    popupMenu.setOnMenuItemClickListener(new PresetPopupMenuClickListener(fragment, 2));
                    popupMenu.show();
                    return;
                }
                return;
            }
            // Actions 19 and 20 switch full-screen mode on and off.
            case 19:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.setFullscreen(true);
                return;
            case 20:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.setFullscreen(false);
                return;
            // Dismisses the date-time dialog stored by the default branch. While the fragment's
            // dialog is still null this throws an UninitializedPropertyAccessException, so it must
            // follow that branch, as the cancel button there does.
            case 21: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Dialog dialog = fragment.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            }
            // Actions 22 and 25 both open presets, and 26 and 27 both open playback.
            case 22:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openPresets();
                return;
            case 23:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.toggleControls();
                return;
            // Asks for a new preset name. The positive-button listener receives this same
            // EditText, and the negative button gets a dismiss listener with action 3.
            case 24: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Context context = fragment.requireContext();
                EditText editText = new EditText(context);
                Context dialogContext = fragment.requireContext();
                new AlertDialog.Builder(dialogContext).setMessage(fragment.getString(R.string.add_new_preset)).setView(editText).setPositiveButton(fragment.getString(R.string.edit_continue), new PresetDialogClickListener(fragment, editText, 0)).setNegativeButton(R.string.cancel, new DismissClickListener(3)).create().show();
                return;
            }
            case 25:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openPresets();
                return;
            case 26:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openPlayback();
                return;
            case 27:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openPlayback();
                return;
            // Any other action builds the date-time setup dialog by hand from the inflated layout.
            // It wires the buttons and icons, seeds the labels from the current moment and stores
            // the dialog in the fragment before showing it.
            default: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Context context = fragment.requireContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View inflate = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_datetime_setup, null, false);
                // missingId is moved on before each lookup, so if a child is absent the exception
                // below names exactly that view. start_title and title_tv are only checked for
                // presence and are not kept.
                int missingId = R.id.btn_cancel;
                MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(inflate, R.id.btn_cancel);
                if (materialButton != null) {
                    missingId = R.id.btn_ok;
                    MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(inflate, R.id.btn_ok);
                    if (materialButton2 != null) {
                        missingId = R.id.date_icon;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.date_icon);
                        if (imageView != null) {
                            missingId = R.id.date_tv;
                            TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.date_tv);
                            if (textView != null) {
                                missingId = R.id.start_title;
                                if ((TextView) ViewBindings.findChildViewById(inflate, R.id.start_title) != null) {
                                    missingId = R.id.time_icon;
                                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(inflate, R.id.time_icon);
                                    if (imageView2 != null) {
                                        missingId = R.id.time_tv;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.time_tv);
                                        if (textView3 != null) {
                                            missingId = R.id.title_tv;
                                            if ((TextView) ViewBindings.findChildViewById(inflate, R.id.title_tv) != null) {
                                                // The inflated root is cast to ConstraintLayout, so
                                                // the layout's root element must be one.
                                                ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                                                DateTimeSetupBinding dateTimeSetupBinding = new DateTimeSetupBinding(constraintLayout, materialButton, materialButton2, imageView, textView, imageView2, textView3);
                                                // OK goes to dialog action 0 and the date and time
                                                // icons to 1 and 2. Cancel goes to this class's
                                                // action 21, which dismisses the dialog stored
                                                // below.
                                                materialButton2.setOnClickListener(new ViewerDialogClickListener(fragment, dateTimeSetupBinding, 0));
                                                materialButton.setOnClickListener(new ViewerClickListener(fragment, 21));
                                                // The selected date starts at midnight today in
                                                // milliseconds, in joda's default time zone. The
                                                // labels show today's date as dd.MM.yyyy and the
                                                // current time as HH:mm.
                                                fragment.selectedDate = new DateTime().withTimeAtStartOfDay().getMillis();
                                                textView.setText(new DateTime().toString("dd.MM.yyyy"));
                                                textView3.setText(new DateTime().toString("HH:mm"));
                                                imageView.setOnClickListener(new ViewerDialogClickListener(fragment, dateTimeSetupBinding, 1));
                                                imageView2.setOnClickListener(new ViewerDialogClickListener(fragment, dateTimeSetupBinding, 2));
                                                builder.setView(constraintLayout);
                                                AlertDialog create = builder.create();
                                                Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
                                                // Stored before show, so action 21 finds a non-null
                                                // dialog; opening the dialog again replaces the
                                                // earlier reference.
                                                fragment.dialog = create;
                                                create.show();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a lookup fails; getResourceName turns the id into its resource
                // name for the message.
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
            }
        }
    }
}
