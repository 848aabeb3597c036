/*
 * Forwards the newest image from an ImageReader to the controller's listener, along with the
 * controller's current sensor rotation and scale mode.
 */
package app.camera;

import android.media.Image;
import android.media.ImageReader;

public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    public final Camera2Preview controller;

    public ImageAvailableHandler(Camera2Preview controller) {
        this.controller = controller;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        // acquireLatestImage discards older queued images; the Image passed on is not closed here,
        // so the listener owns closing it.
        Image frameImage = reader != null ? reader.acquireLatestImage() : null;
        if (frameImage != null) {
            CameraListener listener = controller.cameraListener;
            int sensorRotation = controller.getSensorRotation();
            ScaleMode metadata = controller.scaleMode;
            listener.onImage(frameImage, sensorRotation, metadata);
        }
    }
}
