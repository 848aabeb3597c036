/*
 * Drives the record screen. onCreateView wraps the control icons in a TabbedContentBinding and
 * stores it as the FormBinding's primaryButton. onViewCreated creates the CameraSwitcher over a
 * preview frame and gives each control a RecordFragmentClickListener code. It then registers three
 * broadcast receivers, observes the reconnect and profile-index LiveData and posts the start-up
 * runnable. onPause detaches the camera and onResume switches it back; onResume also replaces a
 * held background-service binding with a mode-2 connection. Screen capture starts in
 * onActivityResult with request code 1001, and setRecording(false) unbinds and stops
 * ScreenCaptureService.
 */
package com.videosoft.android.encoder.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.camera.CameraSwitcher;
import app.capture.CaptureBinder;
import app.encoder2.BackgroundServiceFragment;
import app.encoder2.EncoderActionRunnable;
import app.encoder2.EncoderStateReceiver;
import app.encoder2.EncoderViewModel;
import app.encoder2.FragmentBackCallback;
import app.encoder2.FragmentServiceConnection;
import app.encoder2.MohocDialogs;
import app.encoder2.RecordFragmentClickListener;
import app.font.ContentHolder;
import app.ui.binding.FormBinding;
import app.ui.binding.TabbedContentBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.ConnectionStatus;
import com.videosoft.android.encoder.model.EnumConnectionStatus;
import com.videosoft.android.encoder.service.BackgroundService;
import com.videosoft.android.encoder.service.ScreenCaptureService;

import java.util.ArrayList;

import kotlin.Pair;
import kotlinx.coroutines.Job;

/**
 * The record screen: camera preview, record / torch / camera / snapshot / background / settings
 * controls, the profile menu and the connection status. EncoderActionRunnable(this, 8) runs the
 * start-up sequence and registers the observers.
 */
public class EncoderVideoRecordFragment extends BackgroundServiceFragment {
    public FormBinding binding;
    /**
     * Set in onCreateView to the same object as binding, so both names reach the same views.
     */
    public FormBinding formBinding;
    public CameraSwitcher cameraSwitcher;
    /**
     * Null until onViewCreated creates it.
     */
    public ContentHolder encoderDialogHelper;
    public final MohocDialogs mohocDialogs = new MohocDialogs();
    /**
     * An inner class, so reset can write this fragment's profileChanged and menuShowing fields.
     */
    public final PopupHelper popupHelper = new PopupHelper();
    /**
     * One field backs getConnectingDialog, getCurrentDialog and setConnectingDialog.
     */
    public Dialog dialog;
    /**
     * onResume treats a non-null value as a background binding to replace, then clears it.
     */
    public IBinder backgroundBinder;
    /**
     * setRecording(false) unbinds and stops the capture service only while this is non-null.
     */
    public CaptureBinder screenBinder;
    public final FragmentServiceConnection backgroundConnection = new FragmentServiceConnection(this, 0);
    /**
     * Mode 0 serves getServiceConnection and mode 1 the screen-capture bind in onActivityResult.
     * onResume creates a separate mode-2 connection.
     */
    public final FragmentServiceConnection screenConnection = new FragmentServiceConnection(this, 1);
    public MediaProjectionManager mMediaProjection;
    /**
     * onActivityResult ignores results with any other request code.
     */
    public final int screenCaptureRequestCode = 1001;
    public boolean ready;
    public boolean isRecording;
    public boolean isProfileChanging;
    public boolean restoring;
    public boolean switchingProfile;
    public boolean profileChanged;
    public boolean menuShowing;
    public boolean keyPressed;
    public Job keyJob;
    public boolean hasData;
    public boolean isConnected;
    /**
     * Set true in onViewCreated before the start-up post, and false in onDestroyView and
     * prepareBackground.
     */
    public boolean statusUpdatesEnabled;
    public boolean mohocReady;
    public boolean mohocFailed;
    public int reconnectAttempts;
    /**
     * Only retry changes it, by incrementing.
     */
    public int restartCount;
    public final ArrayList<Pair<?, ?>> recordedList = new ArrayList<>();
    /**
     * The three receivers are registered in onViewCreated for media-button, "STATUS" and media
     * mount/eject broadcasts, and are unregistered together in onDestroyView.
     */
    private final EncoderStateReceiver keyReceiver = new EncoderStateReceiver(this, 0);
    private final EncoderStateReceiver statusReceiver = new EncoderStateReceiver(this, 1);
    private final EncoderStateReceiver mediaReceiver = new EncoderStateReceiver(this, 2);

    /** The profile menu's state: reset before a new menu is shown. */
    public final class PopupHelper {
        public void reset() {
            profileChanged = false;
            menuShowing = true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSosRequested() {
        return keyPressed;
    }

    /**
     * Null until onViewCreated has created the switcher.
     */
    public CameraSwitcher getEncoderCameraManager() {
        return cameraSwitcher;
    }

    /** The record screen binds BackgroundService with a mode-0 connection, which starts recording there. */
    @Override
    public ServiceConnection getServiceConnection() {
        return backgroundConnection;
    }

    public Dialog getConnectingDialog() {
        return dialog;
    }

    public void setConnectingDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns the same field as getConnectingDialog.
     */
    public Dialog getCurrentDialog() {
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_encoder_video_record, container, false);
        // The control bar: header camera, content torch, footer snapshot, tab leave, action record,
        // progress settings, setup panel background.
        TabbedContentBinding controls = new TabbedContentBinding(
                (ImageView) root.findViewById(R.id.iv_camera), (ImageView) root.findViewById(R.id.iv_torch),
                (ImageView) root.findViewById(R.id.iv_snapshot), (ImageView) root.findViewById(R.id.iv_leave),
                (ImageView) root.findViewById(R.id.iv_record), (ImageView) root.findViewById(R.id.iv_settings),
                (ImageView) root.findViewById(R.id.iv_background));
        // The rest of the class uses firstInput as the stream icon switched between online and
        // offline, titleText as the profile label, containerLayout as the camera label,
        // submitButton as the status text and secondDropdown as the FrameLayout given to
        // CameraSwitcher.
        binding = new FormBinding(root, controls,
                (ImageView) root.findViewById(R.id.iv_stream_status), (ImageView) root.findViewById(R.id.iv_dual_camera),
                (FrameLayout) root.findViewById(R.id.preview), (FrameLayout) root.findViewById(R.id.pnl_flash),
                (TextView) root.findViewById(R.id.tv_profile), (TextView) root.findViewById(R.id.tv_camera),
                (TextView) root.findViewById(R.id.tv_status));
        formBinding = binding;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivityEncoder activity = getEncoderActivity();
        EncoderViewModel viewModel = getViewModel();
        encoderDialogHelper = new ContentHolder(3, activity);
        mohocDialogs.setActivity(activity);
        mMediaProjection = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The switcher needs the inflated frame, which is why onResume and onPause check it for
        // null.
        cameraSwitcher = new CameraSwitcher(viewModel, viewModel.cameraManager, requireContext(),
                activity.getWindowManager(), (FrameLayout) binding.secondDropdown, viewModel.settings, activity);

        // Recovers the typed control binding passed as the second argument in onCreateView.
        TabbedContentBinding controls = (TabbedContentBinding) binding.primaryButton;
        // Listener codes: 6 record, 7 torch, 8 camera, 4 snapshot, 5 background, 0 settings, 1
        // leave, and 9 on the profile label.
        controls.actionButton.setOnClickListener(new RecordFragmentClickListener(this, 6));
        controls.contentLayout.setOnClickListener(new RecordFragmentClickListener(this, 7));
        ((View) controls.headerLayout).setOnClickListener(new RecordFragmentClickListener(this, 8));
        controls.footerLayout.setOnClickListener(new RecordFragmentClickListener(this, 4));
        ((View) controls.setupPanel).setOnClickListener(new RecordFragmentClickListener(this, 5));
        controls.progressBar.setOnClickListener(new RecordFragmentClickListener(this, 0));
        controls.tabLayout.setOnClickListener(new RecordFragmentClickListener(this, 1));
        binding.titleText.setOnClickListener(new RecordFragmentClickListener(this, 9));
        // The callback is bound to the view lifecycle, so it is removed with the view instead of
        // accumulating on the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new FragmentBackCallback(this, 1));

        // Media-button broadcasts come from outside the app, so this receiver is exported.
        ContextCompat.registerReceiver(activity, keyReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON), ContextCompat.RECEIVER_EXPORTED);
        // "STATUS" is an app-defined action, so the receiver is not exported and apps other than
        // this one cannot deliver it.
        ContextCompat.registerReceiver(activity, statusReceiver, new IntentFilter("STATUS"), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        // Without a data scheme the filter would not match mount/eject intents, which carry a
        // file: URI.
        media.addDataScheme("file");
        ContextCompat.registerReceiver(activity, mediaReceiver, media, ContextCompat.RECEIVER_EXPORTED);

        // A reconnect for another camera (selectCamera, a USB camera detached) moves the preview
        // to the camera settings now name.
        viewModel.reconnectingLive.observe(getViewLifecycleOwner(), reconnecting -> {
            // Boolean.TRUE.equals treats null and false alike and skips them. The camera is
            // released and switched only if the switcher's current camera differs from the one
            // settings now return.
            if (Boolean.TRUE.equals(reconnecting) && cameraSwitcher.currentCamera != viewModel.settings.getCurrentCamera()) {
                cameraSwitcher.detachActiveCamera();
                cameraSwitcher.switchCamera();
            }
        });

        // A profile or camera change ends in a reconnect, which posts the profile index: the
        // labels then name the profile and the camera being streamed.
        viewModel.profileIndexLive.observe(getViewLifecycleOwner(), index -> {
            java.util.List<com.videosoft.android.encoder.model.CodingProfile> profiles = viewModel.activeSettings.getProfiles();
            // Guards against a null index or an out-of-range index. For example, index 3 with two
            // profiles leaves the title unchanged, while the camera label below is still set.
            if (index != null && index >= 0 && index < profiles.size()) {
                binding.titleText.setText(profiles.get(index).getTitle());
            }
            ((TextView) binding.containerLayout).setText(viewModel.settings.getEncoder_inputs().get(viewModel.settings.getCurrentCamera().ordinal()));
        });

        // Set before the post, so it is already true when EncoderActionRunnable runs.
        statusUpdatesEnabled = true;
        // Posting defers the start-up sequence until after onViewCreated returns and the view is
        // attached.
        view.post(new EncoderActionRunnable(this, 8));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraSwitcher != null) {
            // Reattaches the camera that onPause detached.
            cameraSwitcher.switchCamera();
        }
        if (backgroundBinder != null) {
            // Back in the app from background streaming: a mode-2 connection stops the service and
            // the start-up sequence resumes the screen's own stream (onConnectingOk).
            Activity activity = requireActivity();
            activity.unbindService(backgroundConnection);
            backgroundBinder = null;
            // With flags 0 (no BIND_AUTO_CREATE), the bind succeeds only while BackgroundService
            // is already running.
            activity.bindService(new Intent(activity, BackgroundService.class), new FragmentServiceConnection(this, 2), 0);
            // Runs the start-up sequence again, as onViewCreated does on first creation.
            requireView().post(new EncoderActionRunnable(this, 8));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraSwitcher != null) {
            cameraSwitcher.detachActiveCamera();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering needs the activity the receivers were registered on, so it is skipped once
        // the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(keyReceiver);
            activity.unregisterReceiver(statusReceiver);
            activity.unregisterReceiver(mediaReceiver);
        }
        statusUpdatesEnabled = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != screenCaptureRequestCode) {
            return;
        }
        // A cancelled request or missing data only clears the busy state; no service is started.
        if (resultCode != Activity.RESULT_OK || data == null) {
            setBusy(false);
            return;
        }
        Activity activity = requireActivity();
        Intent intent = new Intent(activity, ScreenCaptureService.class);
        // The permission result is handed to the service as the "code" and "data" extras.
        intent.putExtra("code", resultCode);
        intent.putExtra("data", data);
        // From Android 8.0 on, a service started while the app may be in the background must be
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
        // BIND_AUTO_CREATE with screenConnection (mode 1) binds to the service that was just
        // started.
        activity.bindService(intent, screenConnection, Context.BIND_AUTO_CREATE);
        setRecording(true);
    }

    /** Shows the busy state while a camera or profile change runs. */
    public void setBusy(boolean busy) {
        isProfileChanging = busy;
        // While busy, the profile label, which carries click code 9, is disabled.
        binding.titleText.setEnabled(!busy);
    }

    public void setProcessing() {
        setBusy(true);
    }

    /** Starts the connection again, for example after a failed helper-camera attempt. */
    public void retry() {
        // Counts retries for the whole lifetime of the fragment.
        restartCount++;
        getViewModel().restartConnection();
    }

    /** A stop request from the view model: the record screen is left. */
    public void stopRecording() {
        // Runs first, because setRecording reads isRecording before overwriting it, so a running
        // capture is stopped before the screen is left.
        setRecording(false);
        getViewModel().setPreviewActive(false);
        getViewModel().cleanUp();
        androidx.navigation.fragment.FragmentKt.findNavController(this).popBackStack();
    }

    /** Screen capture is on (true) or off (false); off stops the capture service. */
    public void setRecording(boolean recording) {
        // The service is stopped only when capture was on and bound. setRecording(false) while not
        // recording only updates the flag and clears the busy state.
        if (!recording && isRecording && screenBinder != null) {
            requireActivity().unbindService(screenConnection);
            requireActivity().stopService(new Intent(requireActivity(), ScreenCaptureService.class));
            screenBinder = null;
        }
        isRecording = recording;
        setBusy(false);
    }

    public void updateConnectionStatus(ConnectionStatus status) {
        // Status updates can arrive before onCreateView has built the binding, and are then
        // dropped.
        if (binding == null) {
            return;
        }
        ImageView streamStatus = (ImageView) binding.firstInput;
        EnumConnectionStatus value = status.getStatus();
        if (value == EnumConnectionStatus.Connected) {
            binding.submitButton.setText(R.string.status_connected);
            streamStatus.setImageResource(R.drawable.ic_stream_online);
        } else if (value == EnumConnectionStatus.ConnectingIN) {
            // The countdown appears in the text: getSecs of 5 formats status_connecting_in with 5.
            binding.submitButton.setText(getString(R.string.status_connecting_in, status.getSecs()));
            streamStatus.setImageResource(R.drawable.ic_stream_offline);
        } else if (value == EnumConnectionStatus.Connecting) {
            binding.submitButton.setText(R.string.status_connecting);
            streamStatus.setImageResource(R.drawable.ic_stream_offline);
        } else {
            binding.submitButton.setText(R.string.status_disconnected);
            streamStatus.setImageResource(R.drawable.ic_stream_offline);
        }
    }

    public void showToast(Context context, int text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The camera is released before the background service takes over. */
    public void prepareBackground() {
        // Stops the status flow before the background service takes over.
        statusUpdatesEnabled = false;
        java.util.Timer timer = getViewModel().statusTimer;
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared to let a new timer
            // be created later.
            timer.cancel();
            getViewModel().statusTimer = null;
        }
    }
}
