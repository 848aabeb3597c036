/*
 * Switches the controller's autofocus mode once a capture finishes. onCaptureCompleted writes the
 * stored afMode into the controller's shared request builder, then restarts the repeating request
 * through the controller's session, sessionCallback and backgroundHandler. The callback holds no
 * session of its own and changes only controller state. The controller must therefore have its
 * requestBuilder and captureSession in place before this capture completes, or the update is
 * skipped.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import kotlin.jvm.internal.Intrinsics;

public final class AfModeCallback extends CameraCaptureSession.CaptureCallback {
    public final Camera2Preview controller;
    public final int afMode;
    /**
     * Used only to pick a switch branch; it does not change what the callback sends.
     */
    public final int afTrigger;

    public AfModeCallback(Camera2Preview controller, int afMode, int afTrigger) {
        this.afTrigger = afTrigger;
        this.controller = controller;
        this.afMode = afMode;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        try {
            // Both triggers and any other value all take the same path.
            switch (afTrigger) {
                case CaptureRequest.CONTROL_AF_TRIGGER_IDLE: {
                    Intrinsics.checkNotNullParameter(session, "session");
                    Intrinsics.checkNotNullParameter(request, "request");
                    Intrinsics.checkNotNullParameter(result, "result");
                    // A null builder means nothing has been prepared yet, and the mode change is
                    // dropped without error.
                    CaptureRequest.Builder builder = this.controller.requestBuilder;
                    if (builder != null) {
                        // Set before build() so the rebuilt repeating request carries the new
                        // mode; the builder is shared, so later requests built from it keep the
                        // mode too.
                        builder.set(CaptureRequest.CONTROL_AF_MODE, this.afMode);
                        CameraCaptureSession captureSession = this.controller.captureSession;
                        if (captureSession != null) {
                            // Read again from the controller instead of reusing builder;
                            // checkNotNull throws NullPointerException if the field has been
                            // cleared since.
                            CaptureRequest.Builder requestBuilder = this.controller.requestBuilder;
                            Intrinsics.checkNotNull(requestBuilder);
                            captureSession.setRepeatingRequest(requestBuilder.build(), this.controller.sessionCallback, this.controller.backgroundHandler);
                        }
                    }
                    break;
                }
                case CaptureRequest.CONTROL_AF_TRIGGER_START:
                default: {
                    Intrinsics.checkNotNullParameter(session, "session");
                    Intrinsics.checkNotNullParameter(request, "request");
                    Intrinsics.checkNotNullParameter(result, "result");
                    CaptureRequest.Builder builder = this.controller.requestBuilder;
                    if (builder != null) {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, this.afMode);
                        CameraCaptureSession captureSession = this.controller.captureSession;
                        if (captureSession != null) {
                            CaptureRequest.Builder requestBuilder = this.controller.requestBuilder;
                            Intrinsics.checkNotNull(requestBuilder);
                            captureSession.setRepeatingRequest(requestBuilder.build(), this.controller.sessionCallback, this.controller.backgroundHandler);
                        }
                    }
                }
            }
        } catch (CameraAccessException e) {
            // Access errors leave this callback unchecked, on whatever thread delivers capture
            // results.
            throw rethrow(e);
        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
