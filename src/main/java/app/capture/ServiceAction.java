/*
 * Packages one BackgroundService operation as a Runnable, with an action number choosing which
 * one, so it can be posted to a thread or handler. The operations restart streaming, switch the
 * torch on, detach the active camera controller, or apply a pending camera change.
 */
package app.capture;

import app.camera.CameraSwitcher;
import app.camera.TorchMode;

import com.videosoft.android.encoder.service.BackgroundService;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceAction implements Runnable {
    public final int action;
    public final BackgroundService service;

    public ServiceAction(BackgroundService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        BackgroundService service = this.service;
        switch (action) {
            case 0:
                service.restartStreaming();
                return;
            case 1: {
                CameraSwitcher cameraManager = service.encoderCameraManager;
                if (cameraManager == null) {
                    // This throws for an uninitialized camera manager, so the throw after it is
                    // never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                    throw null;
                }
                TorchMode torchMode = TorchMode.ON;
                // On a camera without torch support the request is skipped silently.
                if (cameraManager.getActiveController().isTorchSupported()) {
                    cameraManager.getActiveController().setTorchMode(torchMode);
                }
                return;
            }
            case 2: {
                CameraSwitcher cameraManager = service.encoderCameraManager;
                if (cameraManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("encoderCameraManager");
                    throw null;
                }
                cameraManager.getActiveController().detach();
                return;
            }
            case 3:
                service.applyCameraChange();
                // The pending flag is cleared only after applyCameraChange returns, so it stays
                // set if that call throws.
                service.cameraChangePending = false;
                return;
            // Any action other than 1 to 3 restarts streaming, just like action 0.
            default:
                service.restartStreaming();
        }
    }
}
