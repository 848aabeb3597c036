package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Records the latest AF state and AF mode from each completed capture into the controller's
 * lastAfState and lastAfMode.
 */
public final class AfStateCallback extends CameraCaptureSession.CaptureCallback {
    public final Camera2Preview controller;

    public AfStateCallback(Camera2Preview controller) {
        this.controller = controller;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(result, "result");
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
        // Only store the AF state and mode when one of them changed
        if (afState == null || controller.lastAfState != afState || afMode == null || afMode != controller.lastAfMode) {
            // Both fields are written together, and only when both values are present. A result
            // missing either one leaves the previous pair unchanged.
            if (afState != null && afMode != null) {
                controller.lastAfState = afState;
                controller.lastAfMode = afMode;
            }
        }
    }
}
