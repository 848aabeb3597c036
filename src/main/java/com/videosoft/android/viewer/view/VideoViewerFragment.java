/*
 * Binds the live view's controls to ViewerClickListener, VideoViewerTouchListener and PTZ helpers,
 * each told its action by an integer code. It also observes eighteen view-model LiveData streams
 * through VideoViewerObserver, again keyed by code. A camera-button receiver is registered with
 * the view and removed in onDestroyView, which also stops viewing and closes any dialog. Camera,
 * profile and playback controls show or hide from pairs of public flags. goTo frames a STREAM_GOTO
 * request and queues it on the model's ViewerClient. surfaceCreated builds the decoder's
 * MediaCodec once per decoder, and surfaceDestroyed stops it only for the current surface.
 */
package com.videosoft.android.viewer.view;

import android.app.Dialog;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.model.FepuEvent;
import com.videosoft.android.viewer.model.fepuRequests.FEPURecordingTimeRequest;

import java.nio.charset.Charset;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.capture.EventReceiver;
import app.font.ContentHolder;
import app.playback.DecoderState;
import app.playback.DrainOutputCoroutine;
import app.playback.ViewerClient;
import app.playback.VideoDecoder;
import app.ui.binding.VideoViewerBinding;
import app.viewer.PresetMenuItemClickListener;
import app.viewer.PresetPopupMenuClickListener;
import app.viewer.PtzGestureListener;
import app.viewer.PtzTimerToggleTask;
import app.viewer.VideoViewerObserver;
import app.viewer.VideoViewerTouchListener;
import app.viewer.ViewerBaseFragment;
import app.viewer.ViewerClickListener;
import app.viewer.ViewerViewModel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The live stream screen: the decoded video in a SurfaceView, stream status, audio mute, camera and
 * profile menus, PTZ, presets, snapshot and fullscreen. The surface callbacks create, configure and
 * stop the MediaCodec of the view model's VideoDecoder.
 */
public final class VideoViewerFragment extends ViewerBaseFragment implements SurfaceHolder.Callback {
    /**
     * Null from onDestroyView until the next onCreateView, so methods that read it may run only
     * while the view exists.
     */
    public VideoViewerBinding binding;
    /** The open dialog: the date/time dialog or the preset dialog. */
    public Dialog dialog;
    public SurfaceView surfaceView;
    public SurfaceView previousSurfaceView;
    public SurfaceView helpSurface;
    public final VideoViewerTouchListener surfaceTouchListener = new VideoViewerTouchListener(this, 2);
    public PtzGestureListener ptzListener;
    public ContentHolder tapListener;
    /**
     * setFullscreen swaps the PTZ layouts only while this is true.
     */
    public boolean ptzActive;
    /** The 20 s PTZ timer is on: PTZ control ends 20 s after the last touch. */
    public boolean ptzTimer = true;
    public boolean fullscreen;
    public boolean tapEnabled = true;
    public boolean isPlaying;
    public long lastPtzMoveTime;
    public float lastTouchX;
    public float lastTouchY;
    public long selectedDate;
    public ListView presetListView;
    public ArrayAdapter<CharSequence> presetAdapter;
    /**
     * A switch button shows only when its permission flag and its stream flag below are both true.
     * The stream flags start true, so at first the permission flags alone decide.
     */
    public boolean canSwitchCamera;
    public boolean canSwitchProfile;
    public boolean streamAllowsCameraSwitch = true;
    public boolean streamAllowsProfileSwitch = true;
    public boolean streamOffersPlayback = true;
    public Animation animation;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; the two calls must stay
     * paired, since unregistering a receiver that is not registered throws.
     */
    private EventReceiver cameraKeyReceiver;

    public ViewerViewModel viewModel() {
        return getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = VideoViewerBinding.inflate(inflater, container, false);
        return binding.root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoViewerBinding b = binding;
        // Codes select actions inside ViewerClickListener. Normal and fullscreen twins differ
        // (7/8, 9/11), while the zoom touch listeners reuse 0 and 1 for both button sets.
        b.snapshotButton.setOnClickListener(new ViewerClickListener(this, 0));
        b.muteIcon.setOnClickListener(new ViewerClickListener(this, 1));
        b.volumeButton.setOnClickListener(new ViewerClickListener(this, 12));
        b.profileButton.setOnClickListener(new ViewerClickListener(this, 10));
        b.cameraButton.setOnClickListener(new ViewerClickListener(this, 16));
        b.fullscreenButton.setOnClickListener(new ViewerClickListener(this, 19));
        b.exitFullscreenButton.setOnClickListener(new ViewerClickListener(this, 20));
        b.presetsButton.setOnClickListener(new ViewerClickListener(this, 22));
        b.playerContainer.setOnClickListener(new ViewerClickListener(this, 15));
        b.rewindButton.setOnClickListener(new ViewerClickListener(this, 3));
        b.forwardButton.setOnClickListener(new ViewerClickListener(this, 4));
        b.liveButton.setOnClickListener(new ViewerClickListener(this, 5));
        b.playButton.setOnClickListener(new ViewerClickListener(this, 6));
        b.dateButton.setOnClickListener(new ViewerClickListener(this, 26));
        b.detailsButton.setOnClickListener(new ViewerClickListener(this, 7));
        b.detailsButtonFullscreen.setOnClickListener(new ViewerClickListener(this, 8));
        b.settingsButton.setOnClickListener(new ViewerClickListener(this, 9));
        b.settingsButtonFullscreen.setOnClickListener(new ViewerClickListener(this, 11));
        b.zoomInButton.setOnTouchListener(new VideoViewerTouchListener(this, 0));
        b.zoomOutButton.setOnTouchListener(new VideoViewerTouchListener(this, 1));
        b.zoomInButtonSecondary.setOnTouchListener(new VideoViewerTouchListener(this, 0));
        b.zoomOutButtonSecondary.setOnTouchListener(new VideoViewerTouchListener(this, 1));
        b.ptzTimerIcon.setOnClickListener(v -> togglePtz());
        b.ptzTimerIconSecondary.setOnClickListener(v -> togglePtz());

        ViewerViewModel vm = getViewModel();
        // Kind codes run from 1 to 19 without 11; each tells VideoViewerObserver which value it
        // handles.
        observe(vm.permissionsData, 1);
        observe(vm.cameraChangeData, 2);
        observe(vm.profileChangeData, 3);
        observe(vm.playbackChangeData, 4);
        observe(vm.modeData, 5);
        observe(vm.ptzEnabledData, 6);
        observe(vm.paramSetData, 7);
        observe(vm.codecData, 8);
        observe(vm.firstFrameData, 9);
        observe(vm.connectingData, 10);
        observe(vm.opusAudioData, 12);
        observe(vm.waitingData, 13);
        observe(vm.presetsData, 14);
        observe(vm.playingData, 15);
        observe(vm.bitrateData, 16);
        observe(vm.subscribedData, 17);
        observe(vm.fpsData, 18);
        observe(vm.titleData, 19);

        cameraKeyReceiver = new EventReceiver(2, this);
        // ContextCompat requires an export flag; exported lets the camera-button broadcast, which
        // comes from outside the app, arrive.
        ContextCompat.registerReceiver(requireContext(), cameraKeyReceiver,
                new IntentFilter("android.intent.action.CAMERA_BUTTON"), ContextCompat.RECEIVER_EXPORTED);
        // Paired with stopViewing in onDestroyView.
        vm.startViewing();
    }

    /**
     * Each call adds an observer tied to the view lifecycle, so it ends with the view and is added
     * again on the next onViewCreated.
     */
    private void observe(LiveData data, int kind) {
        data.observe(getViewLifecycleOwner(), new VideoViewerObserver(this, kind));
    }

    @Override
    public void onDestroyView() {
        // Done while the fragment is still attached, so requireContext() does not throw.
        requireContext().unregisterReceiver(cameraKeyReceiver);
        getViewModel().stopViewing();
        getViewModel().schedulePtzTimer(ptzTimer, true);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared once the receiver and dialog are handled, so the view hierarchy is not held; any
        // later binding read would throw.
        binding = null;
        super.onDestroyView();
    }

    private void togglePtz() {
        // The task runs synchronously and is asked for the opposite of the current state.
        // ptzActive is then read again, so the timer is scheduled only if PTZ ends up on.
        new PtzTimerToggleTask(!ptzActive, this).run();
        if (ptzActive) {
            getViewModel().schedulePtzTimer(ptzTimer, null);
        }
    }

    /** A new SurfaceView is in place (VideoViewerSetupTask 0): a tap on it shows or hides the controls. */
    public void onSurfaceViewCreated() {
        surfaceView.setOnClickListener(new ViewerClickListener(this, 15));
    }

    public void refreshView() {
        applyPermissions();
        applyPlaybackState();
    }

    public void applyPermissions() {
        applyCameraButton();
        applyProfileButton();
    }

    public void applyPlaybackState() {
        // Boolean.TRUE.equals treats a playingData value that is null or not yet set as not
        // playing.
        isPlaying = Boolean.TRUE.equals(getViewModel().playingData.getValue());
    }

    /** Camera switching: allowed by the user's permissions and by the stream. */
    public void applyCameraButton() {
        // With permission true but streamAllowsCameraSwitch false, the button is GONE, removed
        // from the layout rather than only hidden.
        binding.cameraButton.setVisibility(canSwitchCamera && streamAllowsCameraSwitch ? View.VISIBLE : View.GONE);
    }

    /** Profile switching: allowed by the user's permissions and by the stream. */
    public void applyProfileButton() {
        binding.profileButton.setVisibility(canSwitchProfile && streamAllowsProfileSwitch ? View.VISIBLE : View.GONE);
    }

    /** Playback of recordings in the stream: its controls show while the stream offers it. */
    public void applyPlaybackControls() {
        binding.playbackControls.setVisibility(streamOffersPlayback ? View.VISIBLE : View.GONE);
    }

    public void toggleControls() {
        // Only the set for the current mode toggles; the other keeps the visibility setFullscreen
        // gave it.
        View controls = fullscreen ? binding.fullscreenControls : binding.controlsLayout;
        controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // The two control sets are always set opposite. While PTZ is off, the PTZ layouts keep
        // their current visibility.
        binding.controlsLayout.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        binding.fullscreenControls.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        if (ptzActive) {
            binding.ptzLayout.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            binding.ptzLayoutFullscreen.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        }
    }

    /** The preset menu: Home and each preset go to that position; the last entry edits the list. */
    public void openPresets() {
        PopupMenu menu = new PopupMenu(requireContext(), binding.presetsButton);
        // Item ids carry preset indexes, with Home as 0.
        menu.getMenu().add(0, 0, 0, "Home");
        // An unchecked cast; a null list leaves only Home and the edit entry.
        List<FEPUPreset> presets = (List<FEPUPreset>) getViewModel().presetsData.getValue();
        if (presets != null) {
            for (FEPUPreset preset : presets) {
                menu.getMenu().add(0, preset.getIndex(), 0, preset.getName());
            }
        }
        // Group 1 and order 1 place the edit entry after the presets, which use order 0. It has
        // its own listener in addition to the menu-wide one.
        menu.getMenu().add(1, -1, 1, R.string.presets)
                .setOnMenuItemClickListener(new PresetMenuItemClickListener(this));
        menu.setOnMenuItemClickListener(new PresetPopupMenuClickListener(this, 0));
        menu.show();
    }

    /**
     * Opened by an event's Play (the row's icon or the details' button), which stores the event's
     * id in chosenEventId: once the stream is subscribed (VideoViewerObserver 17) it plays from the
     * event's start. The id is cleared once used, so a plain open of the stream stays live.
     */
    public void playChosenEvent() {
        ViewerViewModel vm = getViewModel();
        // 0 means no event was chosen.
        if (vm.chosenEventId == 0) {
            return;
        }
        // Assumes eventListData holds a non-null list of FepuEvent. Event ids are strings, so the
        // int id is compared as text: 42 matches "42". When nothing matches, the id stays set.
        for (Object item : (List) vm.eventListData.getValue()) {
            FepuEvent event = (FepuEvent) item;
            if (event.getId().equals(String.valueOf(vm.chosenEventId))) {
                // Cleared before goTo, so a later subscription acknowledgement does not seek
                // again.
                vm.chosenEventId = 0;
                goTo(event.getTime());
                return;
            }
        }
    }

    /** STREAM_GOTO: plays the stream's recording from the given time. */
    public void goTo(DateTime at) {
        ViewerViewModel vm = getViewModel();
        // The pattern carries no zone, so the time is taken in UTC and a literal "Z" is appended.
        String newDate = at.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS") + "Z";
        Integer fepuIdOrNull = vm.fepuId;
        // fepuId, streamId and channelId must already be set on the view model; a null
        // fails here and nothing is sent.
        Intrinsics.checkNotNull(fepuIdOrNull);
        int fepuId = fepuIdOrNull.intValue();
        Integer streamIdOrNull = vm.streamId;
        Intrinsics.checkNotNull(streamIdOrNull);
        int streamId = streamIdOrNull.intValue();
        Integer channelIdOrNull = vm.cameraNumber;
        Intrinsics.checkNotNull(channelIdOrNull);
        int channelId = channelIdOrNull.intValue();
        ViewerClient client = vm.protocol;
        // For example, 14:05:09.250 local at UTC+2 is sent as …T12:05:09.250Z.
        String reqJson = new Gson().toJson(new FEPURecordingTimeRequest(fepuId, streamId, channelId, newDate));
        short type = MessagesConstants.Companion.getSTREAM_GOTO();
        int length = reqJson.length();
        byte[] reqData = reqJson.getBytes(Charset.defaultCharset());
        // For a type of 0x0102 and a length of 300, the header bytes are 01 02 and 00 00 01 2C;
        // the framed bytes go to the client's output queue.
        Integer bodyLength = reqJson.length();
        // Header: 2-byte message type and 4-byte length, big-endian
        client.enqueueOutput(new CCSMessage(new byte[]{(byte) ((0xffff & type) >>> 8 & 0xff), (byte) (type & 0xff)}, new byte[]{(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff), (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)}, reqData, bodyLength).toByteArray());
    }

    /** The date and time to play the stream's recording from. */
    public void openPlayback() {
        // Reuses the click listener with code -1, passing the root view as the clicked view.
        new ViewerClickListener(this, -1).onClick(binding.root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ViewerViewModel vm = getViewModel();
        VideoDecoder decoder = vm.getVideoHelper();
        // Returns when the model has no decoder yet, or the decoder already owns a codec, so a
        // repeated surfaceCreated makes no second codec.
        if (decoder == null || decoder.codec != null) {
            return;
        }
        // Any other codec name, null included, selects H.264; "H265" in any letter case selects
        // HEVC.
        String mime = "h265".equalsIgnoreCase(vm.videoCodec) ? "video/hevc" : "video/avc";
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            // No crypto and flags 0 mean decoder mode, with frames rendered straight to this
            // surface; frameWidth and frameHeight are read at this moment.
            codec.configure(MediaFormat.createVideoFormat(mime, vm.frameWidth, vm.frameHeight), holder.getSurface(), null, 0);
            codec.start();
            // Decoder fields are set only after start succeeds, so a failure leaves codec null and
            // the next surfaceCreated tries again.
            decoder.codec = codec;
            decoder.decoderState = new DecoderState(codec, decoder);
            // The output drain runs on the IO dispatcher in a fresh scope that is not tied to the
            // fragment's lifecycle.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new DrainOutputCoroutine(decoder.decoderState, null));
            decoder.ready = true;
        } catch (Exception e) {
            // A failure, such as no decoder for the type, posts the mime type to codecData, which
            // observer kind 8 handles.
            vm.codecData.postValue(mime);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VideoDecoder decoder = getViewModel().getVideoHelper();
        // Stops only if a decoder was started and the surface going away belongs to the current
        // surfaceView. A replaced view's surface being destroyed therefore leaves the decoder
        // running.
        if (decoder != null && decoder.decoderState != null && surfaceView != null && holder == surfaceView.getHolder()) {
            decoder.stop();
        }
    }
}
