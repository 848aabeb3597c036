/*
 * A Camera2Preview that always reports itself as dual. CameraSwitcher creates one to reach the
 * camera manager and keeps it, under EmptyCamera, only when no camera ids exist.
 */
package app.camera;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

public final class PrimaryCamera extends Camera2Preview {
    @Override
    public final boolean isDualCamera() {
        return true;
    }

    public PrimaryCamera(
            CameraListener listener,
            Context context,
            MainActivityEncoder activity,
            EncoderSettings settings,
            FrameLayout fl,
            WindowManager windowManager) {
        super(listener, context, activity, settings, fl, windowManager);
    }
}
