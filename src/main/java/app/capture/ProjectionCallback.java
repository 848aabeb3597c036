/*
 * Reacts to the media projection stopping by posting TaskRunnable type 0 to the service handler,
 * which releases the display and reader, disables orientation updates and unregisters this
 * callback on that handler's thread.
 */
package app.capture;

import android.media.projection.MediaProjection;

import com.videosoft.android.encoder.service.ScreenCaptureService;

public final class ProjectionCallback extends MediaProjection.Callback {

    public final ScreenCaptureService service;

    public ProjectionCallback(ScreenCaptureService screenCaptureService) {
        this.service = screenCaptureService;
    }

    @Override // android.media.projection.MediaProjection.Callback
    public final void onStop() {
        super.onStop();
        ScreenCaptureService screenCaptureService = this.service;
        screenCaptureService.handler.post(new TaskRunnable(0, screenCaptureService, this));
    }
}
