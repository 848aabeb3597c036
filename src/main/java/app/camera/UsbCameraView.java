/*
 * Camera controller that previews the USB camera chosen in the settings. attach maps the settings'
 * device id to a name through the manager's nameToId and finds the holder with that name. It then
 * picks a frame size and format the camera supports and starts the preview with the holder as
 * frame callback. Finally it sizes textureView and the preview aspect from the manager's chosen
 * size. detach stops the selected camera's preview and clears the selection, so the two calls are
 * meant to alternate, and isRunning reports whether attach has finished since the last detach.
 */
package app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import java.util.List;
import java.util.Objects;

public final class UsbCameraView extends CameraController {

    public final UsbCameraManager usbManager;
    public final AspectTextureView textureView;
    /**
     * Always true, so isPreviewVisible reports true and attach always sets the preview aspect.
     */
    public final boolean fixedAspect = true;

    public boolean previewReady;

    public UsbCameraView(
        CameraListener iCameraListener,
        UsbCameraManager usbCameraManager,
        Context context,
        WindowManager windowManager,
        FrameLayout fl,
        EncoderSettings settings,
        MainActivityEncoder activityEncoder
    ) {
        super(iCameraListener, context, activityEncoder, settings, fl, windowManager);
        this.usbManager = usbCameraManager;
        textureView = new AspectTextureView(context, true);
    }

    @Override
    public final boolean isPreviewVisible() {
        return fixedAspect;
    }

    @Override
    public final View getContentView() {
        return textureView;
    }

    @Override
    public final boolean isAvailable() {
        // Only the settings' device is checked, not whether the manager holds an opened camera for
        // it.
        return settings.getUsbdevice() != null;
    }

    @Override
    public final void attach() {
        super.attach();

        // Read before the camera setup but used only for the aspect at the end. It stays 0 when no
        // activity is set.
        int displayRotation = 0;
        if (activity != null)
            displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        UsbDevice usbDevice = settings.getUsbdevice();
        if (usbDevice != null) {
            int deviceId = usbDevice.getDeviceId();

            // Look up the camera name registered for the selected device
            String deviceName = null;
            for (String name : usbManager.nameToId.keySet()) {
                Integer id = usbManager.nameToId.get(name);
                if (id != null && id == deviceId) {
                    deviceName = name;
                    break;
                }
            }

            if (deviceName != null) {
                UvcCameraHolder holder = null;
                for (UvcCameraHolder h : usbManager.cameras)
                    if (h.getDeviceName().equals(deviceName)) holder = h;

                if (holder != null) {
                    UVCCamera camera = holder.camera;
                    // Frame format 0 is YUYV, 1 is MJPEG
                    List<Size> yuyvSizes = camera != null ? camera.getSupportedSizeList(0) : null;
                    List<Size> mjpegSizes = camera != null ? camera.getSupportedSizeList(1) : null;
                    UsbCameraManager owner = holder.owner;
                    Objects.toString(yuyvSizes);
                    Objects.toString(mjpegSizes);

                    // Cleared on every failure path, so no preview is started and no device is
                    // selected when no size was set.
                    boolean configured = true;
                    try {
                        EncoderSettings.Companion companion = EncoderSettings.Companion;
                        // The archiver size wins only if both the width and the height are below
                        // it. E.g. settings 1280x720 with archiver 1920x1080 target 1920x1080,
                        // while 1920x720 against 1280x1080 keeps 1920x720.
                        if (companion.getSingletonObject().getWidth() < companion.getSingletonObject().getArchiver_width()
                                && companion.getSingletonObject().getHeight() < companion.getSingletonObject().getArchiver_height()) {
                            holder.previewWidth = companion.getSingletonObject().getArchiver_width();
                            holder.previewHeight = companion.getSingletonObject().getArchiver_height();
                        } else {
                            holder.previewWidth = companion.getSingletonObject().getWidth();
                            holder.previewHeight = companion.getSingletonObject().getHeight();
                        }

                        // MJPEG sizes are tried first, and YUYV only when the camera lists no
                        // MJPEG sizes. The best match may differ from the target, and that match
                        // becomes the manager's size, which onFrame reports.
                        if (mjpegSizes != null && mjpegSizes.size() > 0) {
                            Size bestSize = camera != null
                                ? camera.getBestSizeMatch(mjpegSizes, holder.previewWidth, holder.previewHeight) : null;
                            owner.previewWidth = bestSize.width;
                            owner.previewHeight = bestSize.height;
                            if (camera != null)
                                camera.setPreviewSize(bestSize.width, owner.previewHeight, 1);
                            // RGBX frames, converted to NV21 in the frame callback
                            holder.previewFormat = 3;
                        } else if (yuyvSizes != null && yuyvSizes.size() > 0) {
                            Size bestSize = camera != null
                                ? camera.getBestSizeMatch(yuyvSizes, holder.previewWidth, holder.previewHeight) : null;
                            owner.previewWidth = bestSize.width;
                            owner.previewHeight = bestSize.height;
                            if (camera != null)
                                camera.setPreviewSize(bestSize.width, owner.previewHeight, 0);
                            // YUV420SP frames, passed on unchanged
                            holder.previewFormat = 4;
                        } else {
                            // With neither list available, the camera is destroyed and the preview
                            // is not started.
                            if (camera != null)
                                camera.destroy();
                            configured = false;
                        }
                    }
                    catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                        if (camera != null)
                            camera.destroy();
                        configured = false;
                    }

                    if (configured) {
                        if (camera != null) {
                            // Frames are taken through the frame callback in the chosen format.
                            // This SurfaceTexture is not the one textureView displays.
                            camera.setPreviewTexture(new SurfaceTexture(0));
                            camera.setFrameCallback(holder, holder.previewFormat);
                            camera.startPreview();
                        }
                        // onFrame passes frames on only while both flags are true, and
                        // selectedDeviceId lets detach find this holder again.
                        holder.previewRunning = true;
                        holder.callbackEnabled = true;
                        usbManager.selectedDeviceId = holder.device.getDeviceId();
                    }
                }
            }
        }

        // Reached even when no camera was configured, in which case the manager's last size
        // (640x480 at first) is used.
        int width = usbManager.previewWidth;
        int height = usbManager.previewHeight;

        // A fixed list of manufacturer and model pairs, or one model alone, gets the
        // bodyCamBigCamera layout, and only while the back camera is the current one.
        boolean exceptional = Build.MANUFACTURER.equals("Hisense") && Build.MODEL.equals("Z1") ||
            Build.MANUFACTURER.equals("Hisense") && Build.MODEL.equals("WZ128") ||
            Build.MANUFACTURER.equals("DSJ-HECH1A1") && Build.MODEL.equals("DSJ-HECH1A1") ||
            Build.MODEL.equals("DSJ-UNIR5A1");

        exceptional = exceptional && settings.getCurrentCamera() == CameraId.BackCamera;

        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        textureView.bodyCamBigCamera = exceptional;
        textureView.videoWidth = width;
        textureView.videoHeight = height;
        textureView.requestLayout();

        // E.g. 640x480 gives an aspect of about 1.333 at rotation 0 and 0.75 at rotation 90.
        if (fixedAspect) {
            int aspectWidth = usbManager.previewWidth;
            int aspectHeight = usbManager.previewHeight;
            if (aspectWidth < 0 || aspectHeight < 0)
                throw new IllegalArgumentException("Size cannot be negative.");
            // Rotations 1 and 3 (90 and 270 degrees) swap width and height
            if (displayRotation != Surface.ROTATION_0 && displayRotation != Surface.ROTATION_180)
                previewView.aspect = aspectHeight * 1.0 / aspectWidth;
            else
                previewView.aspect = aspectWidth * 1.0 / aspectHeight;
            previewView.requestLayout();
        }

        // Set whether or not a camera started, so isRunning tells only that attach ran.
        previewReady = true;
    }

    @Override
    public final void detach() {
        // With no camera selected there is nothing to stop, but super.detach and the flag reset
        // still run.
        if (usbManager != null && usbManager.selectedDeviceId != -1) {
            try {
                UvcCameraHolder currentCamera = null;
                for (UvcCameraHolder holder : usbManager.cameras)
                    if (holder.device.getDeviceId() == usbManager.selectedDeviceId) currentCamera = holder;

                if (currentCamera != null) {
                    if (currentCamera.previewRunning) {
                        UVCCamera camera = currentCamera.camera;
                        if (camera != null) {
                            // Callbacks are disabled before stopPreview, so onFrame drops any
                            // frame that arrives during the stop.
                            currentCamera.callbackEnabled = false;
                            currentCamera.previewRunning = false;
                            camera.stopPreview();
                        }
                    }
                    // Cleared only when the selected holder is found in the list.
                    usbManager.selectedDeviceId = -1;
                }
            }
            catch (Exception ex) {
                ex.toString();
            }
        }
        super.detach();
        previewReady = false;
    }

    @Override
    public final boolean isRunning() { return previewReady; }
}
