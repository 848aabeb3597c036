/*
 * Builds one controller per usable camera source at construction, keyed by CameraId, and tracks
 * which key is current. The probe camera's id list decides which back and front cameras exist. The
 * three RTSP sources and screen share are always added, the USB source only when a manager is
 * given. switchCamera attaches the source that settings names, but only while the current one is
 * stopped, so callers detach the active camera first with detachActiveCamera. The other methods
 * all read the current controller through getActiveController.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.LinkedHashMap;

public final class CameraSwitcher {
    public CameraId currentCamera;
    /**
     * Wall-clock milliseconds of the latest switchCamera call; set even when no switch happens.
     */
    public long lastSwitchTime;
    public final Activity activity;
    public EncoderSettings settings;
    /**
     * Insertion order follows construction: back, optional second back, optional front, RTSP 1 to
     * 3, optional USB, then screen share.
     */
    public final LinkedHashMap<CameraId, CameraController> cameras;


    public final CameraController getActiveController() {
        // checkNotNull throws NullPointerException if currentCamera has no entry; the constructor
        // always stores BackCamera or EmptyCamera to match the default.
        CameraController controller = cameras.get(currentCamera);
        Intrinsics.checkNotNull(controller);
        return controller;
    }
    public CameraSwitcher(
            CameraListener iCam,
            UsbCameraManager usbCameraManager,
            Context context,
            WindowManager windowManager,
            FrameLayout fl,
            EncoderSettings settings,
            MainActivityEncoder activity) {
        // getCameraIdList throws a checked CameraAccessException; the catch passes any failure on
        // unchanged through rethrow.
        try {
            Intrinsics.checkNotNullParameter(settings, "settings");
            Intrinsics.checkNotNullParameter(fl, "fl");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(iCam, "iCam");
            this.settings = settings;
            this.activity = activity;
            this.cameras = new LinkedHashMap<>();
            this.currentCamera = CameraId.BackCamera;
            Intrinsics.checkNotNullParameter(this.settings, "settings");
            // Used to query the camera ids; kept as the only camera when there are none
            Camera2Preview probeCamera = new PrimaryCamera(iCam, context, activity, this.settings, fl, windowManager);
            String[] cameraIdList = probeCamera.getCameraManager().getCameraIdList();
            Intrinsics.checkNotNullExpressionValue(cameraIdList, "mCameraManager.cameraIdList");
            // When ArraysKt.toList gives an empty result for the id list, the probe camera is stored under
            // EmptyCamera and made current. getActiveController then always finds an entry, and no
            // back or front camera is added.
            if (ArraysKt.toList(cameraIdList).isEmpty()) {
                this.cameras.put(CameraId.EmptyCamera, probeCamera);
                this.currentCamera = CameraId.EmptyCamera;
            } else {
                if (Intrinsics.areEqual(Build.MANUFACTURER, "Hisense") && Intrinsics.areEqual(Build.MODEL, "Z1")
                        || Intrinsics.areEqual(Build.MANUFACTURER, "Hisense") && Intrinsics.areEqual(Build.MODEL, "WZ128")
                        || Intrinsics.areEqual(Build.MANUFACTURER, "DSJ-HECH1A1") && Intrinsics.areEqual(Build.MODEL, "DSJ-HECH1A1")
                        || Intrinsics.areEqual(Build.MODEL, "DSJ-UNIR5A1")) {
                    String[] deviceCameraIds = probeCamera.getCameraManager().getCameraIdList();
                    Intrinsics.checkNotNullExpressionValue(deviceCameraIds, "mCameraManager.cameraIdList");
                    // On the listed models, more than two ids split the back side: a HybridCamera
                    // on camera index 2 becomes BackCamera, and a DualBackCamera on id 0 becomes
                    // BackCamera2.
                    if (ArraysKt.toList(deviceCameraIds).size() > 2) {
                        HybridCamera hybridCamera = new HybridCamera(iCam, context, activity, this.settings, fl, windowManager, 0);
                        hybridCamera.cameraIndex = 2;
                        this.cameras.put(CameraId.BackCamera, hybridCamera);
                        EncoderSettings dualCameraSettings = this.settings;
                        Intrinsics.checkNotNullParameter(dualCameraSettings, "settings");
                        DualBackCamera dualBackCamera = new DualBackCamera(iCam, context, activity, dualCameraSettings, fl, windowManager);
                        dualBackCamera.cameraId = 0;
                        this.cameras.put(CameraId.BackCamera2, dualBackCamera);
                    } else {
                        // cameraIndex is not set here, so it keeps the int default of 0.
                        this.cameras.put(CameraId.BackCamera, new HybridCamera(iCam, context, activity, this.settings, fl, windowManager, 0));
                    }
                } else {
                    // Other devices get one back camera, with cameraIndex left at 0.
                    this.cameras.put(CameraId.BackCamera, new HybridCamera(iCam, context, activity, this.settings, fl, windowManager, 0));
                }

                String[] frontCameraIds = probeCamera.getCameraManager().getCameraIdList();
                Intrinsics.checkNotNullExpressionValue(frontCameraIds, "mCameraManager.cameraIdList");
                // A second id is taken as the front camera, using variant 1 with cameraIndex 1; a
                // device with one id gets no FrontCamera entry, and selecting it does nothing.
                if (ArraysKt.toList(frontCameraIds).size() > 1) {
                    EncoderSettings frontSettings = this.settings;
                    Intrinsics.checkNotNullParameter(frontSettings, "settings");
                    HybridCamera hybridCamera = new HybridCamera(iCam, context, activity, frontSettings, fl, windowManager, 1);
                    hybridCamera.cameraIndex = 1;
                    this.cameras.put(CameraId.FrontCamera, hybridCamera);
                }
            }

            EncoderSettings rtspSettings = this.settings;
            Intrinsics.checkNotNullParameter(rtspSettings, "settings");
            // The last argument gives each RTSP source its index: 0, 1 or 2.
            RtspPreview rtspPreview = new RtspPreview(iCam, context, activity, rtspSettings, fl, windowManager, 0);
            this.cameras.put(CameraId.RTSPCamera1, rtspPreview);

            rtspSettings = this.settings;
            Intrinsics.checkNotNullParameter(rtspSettings, "settings");
            rtspPreview = new RtspPreview(iCam, context, activity, rtspSettings, fl, windowManager, 1);
            this.cameras.put(CameraId.RTSPCamera2, rtspPreview);

            rtspSettings = this.settings;
            Intrinsics.checkNotNullParameter(rtspSettings, "settings");
            rtspPreview = new RtspPreview(iCam, context, activity, rtspSettings, fl, windowManager, 2);
            this.cameras.put(CameraId.RTSPCamera3, rtspPreview);
            // Without a manager there is no USBCamera entry, so switchCamera ignores requests for
            // it.
            if (usbCameraManager != null) {
                UsbCameraView usbCameraView = new UsbCameraView(iCam, usbCameraManager, context, windowManager, fl, this.settings, activity);
                this.cameras.put(CameraId.USBCamera, usbCameraView);
            }

            TextureCameraView textureCameraView = new TextureCameraView(iCam, context, activity, this.settings, fl, windowManager);
            this.cameras.put(CameraId.ScreenShare, textureCameraView);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void switchCamera() {
        this.lastSwitchTime = (new Date()).getTime();
        LinkedHashMap<CameraId, CameraController> cameras = this.cameras;
        // Unknown keys, such as FrontCamera on a one-camera device, leave the current camera
        // unchanged.
        if (cameras.get(this.settings.getCurrentCamera()) != null) {
            CameraController requested = cameras.get(this.settings.getCurrentCamera());
            Intrinsics.checkNotNull(requested);
            // A running active source blocks the switch entirely; requesting the current camera
            // while it is stopped just attaches it again.
            if (requested.isAvailable() && !this.getActiveController().isRunning()) {
                // currentCamera changes only here, after the availability check.
                this.currentCamera = this.settings.getCurrentCamera();
                this.getActiveController().attach();
            }
        }
    }

    /** Attaches the camera named by settings again, e.g. after the helper camera reconnected. */
    public final void onResume() {
        switchCamera();
    }

    public final void detachActiveCamera() {
        // A stopped source is left alone, so a second call does nothing.
        if (this.getActiveController().isRunning()) {
            this.getActiveController().detach();
        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
