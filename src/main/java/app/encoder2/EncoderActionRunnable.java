/*
 * Runnable that does one of several jobs on an EncoderVideoRecordFragment and its view model,
 * picked by the mode number given to the constructor. Modes 0 to 7 are short single actions; any
 * other mode runs the fragment's startup sequence. Startup picks an RTSP camera if needed and
 * syncs audio and button state. It posts more instances of this class (modes 1, 2, 3 and 6) with
 * delays or to the UI thread, and starts or resumes the connection. It then registers the LiveData
 * observers, clears the restore flags, restarts the status timer and frame-processing thread, and
 * links the USB camera manager to the activity and view model.
 */
package app.encoder2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.camera.CameraController;
import app.camera.CameraId;
import app.camera.CameraSwitcher;
import app.camera.TorchMode;
import app.camera.UsbCameraManager;
import app.capture.PeriodicTask;
import app.recorder.StreamEncoder;
import app.recorder.VideoProcessingThread;
import app.ui.binding.FormBinding;
import app.ui.binding.TabbedContentBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;

public final /* synthetic */ class EncoderActionRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 to 7 are single actions, and every other value, 8 included,
     * falls to the startup branch.
     */
    public final /* synthetic */ int mode;
    /**
     * The fragment each branch acts on; it is checked for null at the start of every branch, which
     * throws before any work is done.
     */
    public final /* synthetic */ EncoderVideoRecordFragment fragment;

    public /* synthetic */ EncoderActionRunnable(EncoderVideoRecordFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Both fields are copied into locals once, so every branch works on the same pair of
        // values.
        int mode = this.mode;
        EncoderVideoRecordFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // postValue hands the TRUE to the main thread, so this works even when the
                // runnable runs off the main thread; onImage is observed from the startup branch.
                fragment.getViewModel().onImage.postValue(Boolean.TRUE);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Applies the torch again only when the saved mode is already ON; any other saved
                // mode is left alone. Startup posts this 250 ms after it runs.
                if (fragment.getViewModel().settings.getTorchMode() == TorchMode.ON) {
                    fragment.getViewModel().setTorchMode(TorchMode.ON);
                    return;
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Posted by startup 2000 ms after the initialize value is set, when onConnectingOk
                // was true.
                fragment.getViewModel().restartConnection();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Same torch step as mode 1, posted 2500 ms after startup, so it runs 500 ms after
                // the mode 2 connection restart.
                if (fragment.getViewModel().settings.getTorchMode() == TorchMode.ON) {
                    fragment.getViewModel().setTorchMode(TorchMode.ON);
                    return;
                }
                return;
            case 4:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().selectCamera(CameraId.RTSPCamera1);
                // The pending-switch flag is cleared only after selectCamera has been called.
                fragment.getViewModel().pendingCameraSwitch = false;
                return;
            case 5:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.setBusy(false);
                return;
            case 6:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // cameraSwitcher is a late-set property; if it is still null, the code throws an
                // uninitialized-property error named "encoderCameraManager" instead of failing
                // later.
                CameraSwitcher cameraSwitcher = fragment.cameraSwitcher;
                if (cameraSwitcher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                    throw null;
                }
                // The dual-camera indicator in contentLayout is shown only while the active
                // controller reports a dual camera; otherwise it is GONE and takes no layout
                // space.
                if (cameraSwitcher.getActiveController().isDualCamera()) {
                    FormBinding fragmentBinding = fragment.formBinding;
                    // formBinding must be set here or checkNotNull throws a NullPointerException.
                    Intrinsics.checkNotNull(fragmentBinding);
                    ((ImageView) ((TabbedContentBinding) fragmentBinding.primaryButton).contentLayout).setVisibility(View.VISIBLE);
                    return;
                } else {
                    FormBinding fragmentBinding2 = fragment.formBinding;
                    Intrinsics.checkNotNull(fragmentBinding2);
                    ((ImageView) ((TabbedContentBinding) fragmentBinding2.primaryButton).contentLayout).setVisibility(View.GONE);
                    return;
                }
            case 7:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Goes through the activity's encoder view model, not through
                // fragment.getViewModel().
                fragment.getEncoderActivity().getEncoderViewModel().refreshPreview();
                return;

            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The fragment is marked ready before any other startup step.
                fragment.ready = true;
                if ("encoder".equals("encodermohoc")) {
                    fragment.requireActivity().setRequestedOrientation(14);
                    fragment.getViewModel().refreshPreview();
                }
                CameraSwitcher cameraSwitcher2 = fragment.cameraSwitcher;
                if (cameraSwitcher2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                    throw null;
                }
                // Labeled block so that break cameraCheck can leave camera selection early while
                // the rest of startup still runs.
                cameraCheck:
                if (cameraSwitcher2.cameras.get(CameraId.EmptyCamera) != null) {
                    CameraSwitcher cameraSwitcher3 = fragment.cameraSwitcher;
                    if (cameraSwitcher3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                        throw null;
                    }
                    CameraController rtspCamera1 = cameraSwitcher3.cameras.get(CameraId.RTSPCamera1);
                    Intrinsics.checkNotNull(rtspCamera1);
                    if (!rtspCamera1.isAvailable()) {
                        CameraSwitcher cameraSwitcher4 = fragment.cameraSwitcher;
                        if (cameraSwitcher4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                            throw null;
                        }
                        CameraController rtspCamera2 = cameraSwitcher4.cameras.get(CameraId.RTSPCamera2);
                        Intrinsics.checkNotNull(rtspCamera2);
                        if (!rtspCamera2.isAvailable()) {
                            CameraSwitcher cameraSwitcher5 = fragment.cameraSwitcher;
                            if (cameraSwitcher5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                                throw null;
                            }
                            CameraController rtspCamera3 = cameraSwitcher5.cameras.get(CameraId.RTSPCamera3);
                            Intrinsics.checkNotNull(rtspCamera3);
                            // Reached only when none of the three RTSP cameras is available.
                            if (!rtspCamera3.isAvailable()) {
                                // No RTSP camera is set up yet
                                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.setup_camera), Toast.LENGTH_SHORT).show();
                                break cameraCheck;
                            }
                        }
                    }
                    // A current camera that is already RTSP 1, 2 or 3 is kept. Otherwise the first
                    // available one is chosen, in the order 1, 2, 3.
                    if (fragment.getViewModel().settings.getCurrentCamera() != CameraId.RTSPCamera1 && fragment.getViewModel().settings.getCurrentCamera() != CameraId.RTSPCamera2 && fragment.getViewModel().settings.getCurrentCamera() != CameraId.RTSPCamera3) {
                        EncoderViewModel viewModel = fragment.getViewModel();
                        CameraSwitcher cameraSwitcher6 = fragment.cameraSwitcher;
                        if (cameraSwitcher6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                            throw null;
                        }
                        // Pick the first available RTSP camera
                        CameraController rtsp1 = cameraSwitcher6.cameras.get(CameraId.RTSPCamera1);
                        Intrinsics.checkNotNull(rtsp1);
                        // Because the check above found at least one available RTSP camera,
                        // cameraId cannot stay EmptyCamera. For example, with camera 1 down and
                        // camera 2 up, this gives EmptyCamera, the next block switches it to
                        // RTSPCamera2, and the camera 3 check is skipped.
                        CameraId cameraId = rtsp1.isAvailable() ? CameraId.RTSPCamera1 : CameraId.EmptyCamera;
                        if (cameraId == CameraId.EmptyCamera) {
                            CameraSwitcher cameraSwitcher7 = fragment.cameraSwitcher;
                            if (cameraSwitcher7 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                                throw null;
                            }
                            CameraController rtsp2 = cameraSwitcher7.cameras.get(CameraId.RTSPCamera2);
                            Intrinsics.checkNotNull(rtsp2);
                            if (rtsp2.isAvailable()) {
                                cameraId = CameraId.RTSPCamera2;
                            }
                        }
                        if (cameraId == CameraId.EmptyCamera) {
                            CameraSwitcher cameraSwitcher8 = fragment.cameraSwitcher;
                            if (cameraSwitcher8 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                                throw null;
                            }
                            CameraController rtsp3 = cameraSwitcher8.cameras.get(CameraId.RTSPCamera3);
                            Intrinsics.checkNotNull(rtsp3);
                            if (rtsp3.isAvailable()) {
                                cameraId = CameraId.RTSPCamera3;
                            }
                        }
                        // The choice is written to the editable settings, which later supply
                        // getCurrentCamera() for startConnection.
                        viewModel.settings.setCurrentCamera(cameraId);
                    }
                }
                EncoderViewModel viewModel2 = fragment.getViewModel();
                boolean liveAudio = fragment.getViewModel().activeSettings.getLiveAudio();
                // Copies the live-audio flag from activeSettings into the editable settings so
                // both agree before audio starts below.
                viewModel2.settings.setLiveAudio(liveAudio);
                // The record button (actionButton) is shown only when recordings are enabled in
                // activeSettings.
                if (fragment.getViewModel().activeSettings.getEnableRecordings()) {
                    FormBinding fragmentBinding3 = fragment.formBinding;
                    Intrinsics.checkNotNull(fragmentBinding3);
                    ((ImageView) ((TabbedContentBinding) fragmentBinding3.primaryButton).actionButton).setVisibility(View.VISIBLE);
                } else {
                    FormBinding fragmentBinding4 = fragment.formBinding;
                    Intrinsics.checkNotNull(fragmentBinding4);
                    ((ImageView) ((TabbedContentBinding) fragmentBinding4.primaryButton).actionButton).setVisibility(View.GONE);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                // The torch is applied 250 ms after startup through a mode 1 instance on the main
                // looper.
                handler.postDelayed(new EncoderActionRunnable(fragment, 1), 250L);
                // Labeled block: break startup skips the rest of the connection decision, but
                // observer registration and the steps after it still run.
                startup:
                if (fragment.getViewModel().onConnectingOk) {
                    fragment.getViewModel().initialize.setValue(fragment.getViewModel().settings.getCurProfile());
                    Handler handler2 = new Handler(Looper.getMainLooper());
                    handler2.postDelayed(new EncoderActionRunnable(fragment, 2), 2000L);
                    Handler handler3 = new Handler(Looper.getMainLooper());
                    handler3.postDelayed(new EncoderActionRunnable(fragment, 3), 2500L);
                    fragment.getViewModel().onConnectingOk = false;
                } else if (!"encoder".equals("encodermohoc")) {
                    // When needsRestart is set the connection is started directly; it is reset to
                    // false near the end of startup.
                    if (!fragment.getViewModel().needsRestart) {
                        // A fresh connection starts only when the model is not restarting, the
                        // fragment is not restoring and connectedState says not connected.
                        // connectedState must hold a value or checkNotNull throws.
                        if (!fragment.getViewModel().restarting && !fragment.restoring) {
                            Object connected = fragment.getViewModel().connectedState.getValue();
                            Intrinsics.checkNotNull(connected);
                            if (!((Boolean) connected)) {
                                // The profile comes from initialize, or 0 when initialize has no
                                // value; the camera is passed as its enum ordinal.
                                fragment.getViewModel().startConnection(fragment.getViewModel().initialize.getValue() != null ? fragment.getViewModel().initialize.getValue().intValue() : 0, fragment.getViewModel().settings.getCurrentCamera().ordinal(), true, false);
                                break startup;
                            }
                        }
                        if ("encoder".equals("encodermohoc")) {
                            EncoderViewModel viewModel3 = fragment.getViewModel();
                            if ("encoder".equals("encodermohoc")) {
                                EncoderSettings settings = viewModel3.settings;
                                if (settings.getCurrentCamera() != CameraId.RTSPCamera1 && settings.getCurrentCamera() != CameraId.RTSPCamera2 && settings.getCurrentCamera() != CameraId.RTSPCamera3) {
                                    break startup;
                                }
                            }
                        }
                        // This part is reached when the encoder is already connected, restarting
                        // or restoring. Instead of reconnecting, it signals onImage and starts
                        // audio and recording when live audio is on, the camera is USB, or audio
                        // recording is on.
                        fragment.getViewModel().onImage.postValue(Boolean.TRUE);
                        if (fragment.getViewModel().activeSettings.getLiveAudio() || fragment.getViewModel().settings.getCurrentCamera() == CameraId.USBCamera || fragment.getViewModel().activeSettings.getRecordAudio()) {
                            fragment.getViewModel().getEncoderManager().startAudio();
                            fragment.getViewModel().getEncoderManager().startRecording();
                        }
                        // Mode 6 runs on the UI thread and sets the dual-camera indicator for the
                        // active controller.
                        fragment.getEncoderActivity().runOnUiThread(new EncoderActionRunnable(fragment, 6));
                    } else {
                        // The needsRestart path makes the same startConnection call without
                        // checking connection state.
                        fragment.getViewModel().startConnection(fragment.getViewModel().initialize.getValue() != null ? fragment.getViewModel().initialize.getValue().intValue() : 0, fragment.getViewModel().settings.getCurrentCamera().ordinal(), true, false);
                    }
                }
                // Every observer is bound to the fragment as lifecycle owner, so LiveData calls it
                // only while the fragment is active and drops it when the fragment is destroyed;
                // each EncoderRecordObserver number picks its own handler.
                fragment.getViewModel().onImage.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 8));
                fragment.getViewModel().onStartSession.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 9));
                fragment.getViewModel().lockLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 10));
                fragment.getViewModel().helperListLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 11));
                fragment.getViewModel().focusModeLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 12));
                fragment.getViewModel().torchModeLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 13));
                fragment.getViewModel().frameFallbackLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 14));
                fragment.getViewModel().errorMessage.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 0));
                fragment.getViewModel().cameraLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 1));
                fragment.getViewModel().recordingActiveLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 2));
                fragment.getViewModel().onUsbDetached.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 3));
                if ("encoder".equals("encodermohoc")) {
                    FormBinding fragmentBinding5 = fragment.formBinding;
                    Intrinsics.checkNotNull(fragmentBinding5);
                    fragmentBinding5.submitButton.setVisibility(View.VISIBLE);
                }
                // Zoom changes go to ObservedValueListener mode 0.
                fragment.getViewModel().zoomLive.observe(fragment, new  ObservedValueListener(0));
                fragment.getViewModel().connectionStatusLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 4));
                fragment.getViewModel().connectionStateLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 5));
                fragment.getViewModel().firstFrameLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 6));
                fragment.getViewModel().lastLive.observe(fragment, new /* synthetic */ EncoderRecordObserver(fragment, 7));
                // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is
                // visible.
                fragment.getEncoderActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Both flags are cleared only after the connection decision above has read them,
                // so the next startup takes the normal path.
                fragment.restoring = false;
                fragment.getViewModel().needsRestart = false;
                // The stream encoder gets the camera switcher as its preview controller only if a
                // stream encoder exists.
                StreamEncoder streamEncoder = fragment.getViewModel().streamProcessor;
                if (streamEncoder != null) {
                    CameraSwitcher cameraSwitcher9 = fragment.cameraSwitcher;
                    if (cameraSwitcher9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                        throw null;
                    }
                    streamEncoder.previewController = cameraSwitcher9;
                }
                EncoderViewModel viewModel4 = fragment.getViewModel();
                MainActivityEncoder activity = fragment.getEncoderActivity();
                // The GPS timer, status timer and frame thread are stopped before new ones are
                // made, so a repeated startup does not leave old workers running.
                viewModel4.gpsTracker.clearGPSTimer();
                Timer timer = viewModel4.statusTimer;
                if (timer != null) {
                    timer.cancel();
                    viewModel4.statusTimer = null;
                }
                VideoProcessingThread processingThread = viewModel4.frameListener;
                if (processingThread != null) {
                    // The thread and its frame worker each have a running flag, and both are
                    // cleared.
                    processingThread.isRunning = false;
                    processingThread.frameWorker.running = false;
                    viewModel4.frameListener = null;
                }
                Timer timer2 = viewModel4.statusTimer;
                if (timer2 != null) {
                    timer2.cancel();
                    viewModel4.statusTimer = null;
                }
                (viewModel4.statusTimer = new Timer()).schedule(new PeriodicTask(3, viewModel4), 5000L, 5000L);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 decodes the camfail drawable at full colour depth; the bitmap is the
                // fallback frame given to the processing thread.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap fallbackFrame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.camfail, options);
                (viewModel4.frameListener = new VideoProcessingThread(viewModel4, viewModel4.settings, fallbackFrame)).start();
                // GPS tracking starts only when sending location is enabled and the device has
                // GPS.
                if (viewModel4.activeSettings.getSendLocation() && viewModel4.hasGps) {
                    viewModel4.gpsTracker.startGPSTimer(activity);
                }
                UsbCameraManager usbCameraManager = fragment.getViewModel().cameraManager;
                // cameraManager must exist by this point or checkNotNull throws.
                Intrinsics.checkNotNull(usbCameraManager);
                MainActivityEncoder encoderActivity = fragment.getEncoderActivity();
                EncoderViewModel viewModel5 = fragment.getViewModel();
                // The USB camera manager gets the current activity and view model as the last
                // startup step.
                usbCameraManager.activity = encoderActivity;
                usbCameraManager.viewModel = viewModel5;
                return;
        }
    }
}
