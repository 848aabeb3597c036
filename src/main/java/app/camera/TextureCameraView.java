/*
 * A camera controller whose content view is a plain TextureView built from the given context, and
 * which reports itself as available whatever the settings hold.
 */
package app.camera;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

public final class TextureCameraView extends CameraController {

    public final TextureView textureView;

    public TextureCameraView(
        CameraListener iCameraListener,
        Context context,
        MainActivityEncoder activityEncoder,
        EncoderSettings settings,
        FrameLayout fl,
        WindowManager windowManager
    ) {
        super(iCameraListener, context, activityEncoder, settings, fl, windowManager);
        // Created once per controller, and every getContentView call returns this same instance.
        textureView = new TextureView(context);
    }

    @Override
    public final View getContentView() {
        return textureView;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }
}
