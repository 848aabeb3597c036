/*
 * A Camera2Preview whose behavior is picked by variant: CameraSwitcher uses 0 for back cameras and
 * 1 for the front one. Variant 0 reports itself as dual, and variant 1 derives sensor rotation
 * from the display rotation. Both return cameraIndex as their camera id.
 */
package app.camera;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import kotlin.jvm.internal.Intrinsics;

public final class HybridCamera extends Camera2Preview {
    /**
     * Set by the creator after construction; if left unset it stays 0.
     */
    public int cameraIndex;
    public final int variant;

    @Override
    public final int getCameraId() {
        switch (variant) {
            case 0:
                return cameraIndex;
            case 1:
            default:
                return cameraIndex;
        }
    }

    @Override
    public boolean isDualCamera() {
        switch (variant) {
            case 0:
                return true;
            case 1:
            default:
                return super.isDualCamera();
        }
    }

    @Override
    public int getSensorRotation() {
        switch (variant) {
            case 1:
                // Maps the display rotation to the sensor rotation in degrees
                int displayRotation = rotation;
                if (displayRotation < 0) {
                    displayRotation = activity != null ? activity.getWindowManager().getDefaultDisplay().getRotation() : 0;
                }
                // Example: ROTATION_0 gives 270, ROTATION_180 gives 90, ROTATION_270 gives 180,
                // and ROTATION_90 keeps 0.
                int sensorRotation = 0;
                if (displayRotation != Surface.ROTATION_0) {
                    if (displayRotation == Surface.ROTATION_180) {
                        sensorRotation = 90;
                    } else if (displayRotation == Surface.ROTATION_270) {
                        sensorRotation = 180;
                    }
                } else {
                    sensorRotation = 270;
                }
                return sensorRotation;
            default:
                return super.getSensorRotation();
        }
    }

    public HybridCamera(
            CameraListener iCameraListener,
            Context context,
            MainActivityEncoder activity,
            EncoderSettings settings,
            FrameLayout fl,
            WindowManager windowManager,
            int variant) {
        super(iCameraListener, context, activity, settings, fl, windowManager);
        this.variant = variant;
        // The null checks run after super, and only for variants other than 1, so variant 1
        // accepts nulls here.
        switch (variant) {
            case 1:
                return;
            default:
                Intrinsics.checkNotNullParameter(iCameraListener, "iCameraListener");
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(settings, "settings");
                Intrinsics.checkNotNullParameter(fl, "fl");
                return;
        }
    }

}
