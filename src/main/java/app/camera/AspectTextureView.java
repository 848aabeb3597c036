/*
 * Sizes a camera preview texture from the video size, the scale mode and the device model, or
 * shrinks it to 10 by 10 pixels while hidden. Callers set videoWidth, videoHeight, scaleMode and
 * bodyCamBigCamera before a layout pass and onMeasure reads them; nothing in this class requests a
 * new layout when they change.
 */
package app.camera;

import android.content.Context;
import android.os.Build;
import android.view.TextureView;

import kotlin.jvm.internal.Intrinsics;

public final class AspectTextureView extends TextureView {

    public int videoWidth;
    public int videoHeight;
    /**
     * Modes 0 and 2 take the fixed-ratio branch below; any other value fits the width to the video
     * ratio.
     */
    public int scaleMode = 1;
    public boolean bodyCamBigCamera;
    public int displayRotation;
    public boolean hide = false;

    public AspectTextureView(Context context, boolean hide) {
        super(context, null, 0);
        Intrinsics.checkNotNull(context);
        this.hide = hide;
        scaleMode = 1;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.hide) {
            setMeasuredDimension(10, 10);
        } else {
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Until both video dimensions are known, the view takes the full size offered and no
            // division by zero can occur.
            if (this.videoWidth != 0 && this.videoHeight != 0) {
                if (this.bodyCamBigCamera) {
                    if (scaleMode != 0 && scaleMode != 2) {
                        viewWidth = Math.min(videoWidth * viewHeight / videoHeight, viewWidth);
                    } else {
                        viewHeight = Math.min(videoHeight * viewWidth / videoWidth, viewHeight);
                    }
                } else if (this.scaleMode == 0 || this.scaleMode == 2) {
                    // Example: 600 wide and 1200 high gives 1200 * 0.5625 = 675, the min with 600
                    // is 600, and 600 / 0.5625 is 1066, so height becomes 1066 and width 1421 at
                    // 4:3; the width may then exceed the size offered.
                    viewHeight = Math.min(viewHeight, (int)((float)Math.min(viewWidth, (int)((float)viewHeight * 0.5625F)) / 0.5625F));
                    // These body-cam devices get a 16:9 preview, all others 4:3
                    if (Intrinsics.areEqual(Build.MANUFACTURER, "Hisense") && Intrinsics.areEqual(Build.MODEL, "Z1")
                            || Intrinsics.areEqual(Build.MANUFACTURER, "Hisense") && Intrinsics.areEqual(Build.MODEL, "WZ128")
                            || Intrinsics.areEqual(Build.MANUFACTURER, "DSJ-HECH1A1") && Intrinsics.areEqual(Build.MODEL, "DSJ-HECH1A1")
                            || Intrinsics.areEqual(Build.MODEL, "DSJ-UNIR5A1")) {
                        viewWidth = (int) ((float) viewHeight * 1.7777778F);
                    } else {
                        viewWidth = (int) ((float) viewHeight * 1.3333334F);
                    }
                } else {
                    viewWidth = Math.min(videoWidth * viewHeight / videoHeight, viewWidth);
                }
            }

            this.setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    public final boolean getHide() {
        return this.hide;
    }

    public final void setBodyCamBigCamera(boolean bodyCamBigCamera) {
        this.bodyCamBigCamera = bodyCamBigCamera;
    }

    public final void setHide(boolean hide) {
        this.hide = hide;
    }
}
