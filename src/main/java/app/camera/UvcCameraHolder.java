/*
 * Owns one opened UVC camera for a connected USB device and receives its frames. Each frame goes
 * to the owner manager's listener with a wall-clock timestamp and the manager's preview size.
 * Frames reach the listener only while UsbCameraView has set both callbackEnabled and
 * previewRunning.
 */
package app.camera;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.videoprocessing.Scale;

import java.nio.ByteBuffer;
import java.util.Date;

import app.recorder.ColorFormat;

public final class UvcCameraHolder implements IFrameCallback {

    public final UsbDevice device;
    public final UsbCameraManager owner;
    public final UVCCamera camera;

    public boolean callbackEnabled;
    public boolean previewRunning;
    public int previewWidth;
    public int previewHeight;
    /**
     * Set by UsbCameraView.attach: 3 means RGBA frames that onFrame converts to NV21, and 4 means
     * frames passed on as received. Any other value drops every frame.
     */
    public int previewFormat; // Desired pixel format

    public UvcCameraHolder(UsbCameraManager owner, UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        this.owner = owner;
        this.device = device;

        // Initial target size from the shared settings; attach overwrites it before choosing a
        // camera size.
        previewWidth = EncoderSettings.Companion.getSingletonObject().getWidth();
        previewHeight = EncoderSettings.Companion.getSingletonObject().getHeight();

        camera = new UVCCamera();
        try {
            camera.open(ctrlBlock);
        }
        catch (Exception e) {
            device.getProductName();
            e.toString();
            e.printStackTrace();
            // Rethrown so the caller does not keep a holder whose camera failed to open.
            throw e;
        }
    }

    public String getDeviceName() {
        String deviceName = (camera == null || camera.getDevice() == null) ? null : camera.getDevice().getProductName();
        // Falls back to the same name onConnect uses as the nameToId key, so lookups by name
        // agree.
        return deviceName == null ? "Generic USB Camera" : camera.getDevice().getProductName();
    }

    @Override
    public void onFrame(ByteBuffer frame) {

        if (!callbackEnabled || !previewRunning) return;

        if (frame != null) {
            Date now = new Date();
            long timestampMillis = now.getTime();

            // Each frame's remaining bytes are copied into a new array, which is what the listener
            // receives.
            byte[] rawRgbaBytes = new byte[frame.remaining()];
            frame.get(rawRgbaBytes);

            if (previewFormat == 4) {
                if (owner.listener != null)
                    owner.listener.onFrameReceived(timestampMillis, owner.previewWidth, owner.previewHeight, rawRgbaBytes);
            } else if (previewFormat == 3) {
                // RGBA frames are converted to NV21 before being passed on
                int[] rgbaBuffer = new int[0];
                // Sizes come from the owner, not this holder, because attach stores the camera's
                // chosen size there.
                Scale converter = Scale.factory.create(3);
                byte[] nv21ArrayBytes = converter.convert(
                    rawRgbaBytes, owner.previewWidth, owner.previewHeight, ColorFormat.RGBA,
                    owner.previewWidth, owner.previewHeight, ColorFormat.NV21, rgbaBuffer
                );
                if (owner.listener != null)
                    owner.listener.onFrameReceived(
                        timestampMillis, owner.previewWidth, owner.previewHeight, nv21ArrayBytes
                    );
            }
        }
    }
}
