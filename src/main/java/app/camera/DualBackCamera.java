/*
 * A Camera2Preview whose camera id is chosen from outside through the public cameraId field;
 * CameraSwitcher sets it to 0 for the second back camera.
 */
package app.camera;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

public final class DualBackCamera extends Camera2Preview {

    /**
     * Stays 0 until assigned.
     */
    public int cameraId;

    @Override
    public final int getCameraId() {
        return cameraId;
    }

    public DualBackCamera(
            CameraListener listener,
            Context context,
            MainActivityEncoder activity,
            EncoderSettings settings,
            FrameLayout fl,
            WindowManager windowManager) {
        super(listener, context, activity, settings, fl, windowManager);
    }
}
