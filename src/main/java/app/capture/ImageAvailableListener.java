/*
 * Handles each new-frame callback from the capture ImageReader by taking only the newest frame and
 * passing it to the service's processImage while both isRecording and isProcessing are true;
 * otherwise the frame is dropped.
 */
package app.capture;

import android.media.Image;
import android.media.ImageReader;

import com.videosoft.android.encoder.service.ScreenCaptureService;

import kotlin.jvm.internal.Intrinsics;

public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

    public final ScreenCaptureService service;

    public ImageAvailableListener(ScreenCaptureService screenCaptureService) {
        this.service = screenCaptureService;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader imageReader) {
        ScreenCaptureService screenCaptureService = this.service;
        ScreenCaptureService.Companion companion = ScreenCaptureService.Companion;
        Intrinsics.checkNotNullParameter(screenCaptureService, "this$0");
        try {
            ImageReader imageReader2 = screenCaptureService.imageReader;
            if (imageReader2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mImageReader");
                throw null;
            }
            // acquireLatestImage discards older queued frames and returns null when none is ready,
            // so a null simply ends this callback.
            Image image = imageReader2.acquireLatestImage();
            if (image != null) {
                try {
                    if (screenCaptureService.isRecording && screenCaptureService.isProcessing) {
                        screenCaptureService.processImage(image);
                    }
                } finally {
                    // The frame is closed even when it is not processed or processing fails; the
                    // reader holds at most 5 images at once.
                    image.close();
                }
            }
        } catch (Exception e) {
            // Any exception, including the one thrown when the reader field is unset, is caught
            // and not rethrown, so this callback always returns normally.
            e.toString();
        }
    }
}
