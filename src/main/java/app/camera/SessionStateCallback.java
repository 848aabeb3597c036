/*
 * Stores a newly configured capture session on its controller and starts the controller's
 * repeating preview request on it.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import kotlin.jvm.internal.Intrinsics;

public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final Camera2Preview controller;

    public SessionStateCallback(Camera2Preview controller) {
        this.controller = controller;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "session");
        // Stored before the request starts, so the session is kept even if setRepeatingRequest
        // fails; AfModeCallback later reuses this field.
        controller.captureSession = session;
        try {
            CaptureRequest.Builder builder = controller.requestBuilder;
            // requestBuilder must be prepared before configuration finishes, or this throws
            // NullPointerException.
            Intrinsics.checkNotNull(builder);
            session.setRepeatingRequest(builder.build(), null, controller.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        // A failed configuration changes nothing on the controller.
        Intrinsics.checkNotNullParameter(session, "session");
    }
}
