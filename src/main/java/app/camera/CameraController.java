/*
 * Base for every camera source. It holds the listener, settings, container layout and shared
 * modes, and places a source's content view plus a square overlay image view into the container.
 * attach and detach keep the attached and running flags in step with the views actually in the
 * container. Subclasses supply the content view and availability, and CameraSwitcher relies on
 * isRunning to decide whether a new source may be attached.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import kotlin.jvm.internal.Intrinsics;

public abstract class CameraController {
    public final CameraListener cameraListener;
    public final Context context;
    public final Activity activity;
    public final EncoderSettings settings;
    public final FrameLayout container;
    public final WindowManager windowManager;
    /**
     * -1 means no rotation has been set; HybridCamera reads the display rotation instead while
     * this is negative.
     */
    public int rotation;
    public ScaleMode scaleMode;
    /**
     * An aspect of 1.0 keeps this overlay square within the container.
     */
    public final AspectImageView previewView;
    public TorchMode torchMode;
    public FocusMode focusMode;
    public boolean running;
    public boolean attached;

    public CameraController(
            CameraListener iCameraListener,
            Context context,
            MainActivityEncoder activity,
            EncoderSettings settings,
            FrameLayout fl,
            WindowManager windowManager) {
        Intrinsics.checkNotNullParameter(iCameraListener, "iCameraListener");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(fl, "fl");
        this.cameraListener = iCameraListener;
        this.context = context;
        this.activity = activity;
        this.settings = settings;
        this.container = fl;
        this.windowManager = windowManager;
        this.rotation = -1;
        this.scaleMode = new ScaleMode();
        Intrinsics.checkNotNullParameter(context, "context");
        AspectImageView aspectImageView = new AspectImageView(context, null, 0);
        aspectImageView.setAspect(1.0);
        this.previewView = aspectImageView;
        this.torchMode = TorchMode.OFF;
        this.focusMode = FocusMode.ModeAutoFocus;
    }

    public abstract View getContentView();

    public abstract boolean isAvailable();

    public boolean isPreviewVisible() {
        return true;
    }

    /**
     * True here only for DualBackCamera instances; subclasses such as HybridCamera and
     * PrimaryCamera override it.
     */
    public boolean isDualCamera() {
        CameraController controller = this;
        boolean dual = false;
        if (controller instanceof DualBackCamera) {
            dual = true;
        }

        return dual;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Clears both flags even if the views were never added; removing a view that is not a child
     * does nothing.
     */
    public void detach() {
        this.container.removeView(this.previewView);
        this.container.removeView(this.getContentView());
        this.attached = false;
        this.running = false;
    }

    public void attach() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // A view can have only one parent, so an already attached source removes its views first;
        // otherwise addView below would throw IllegalStateException.
        if (this.attached) {
            this.container.removeView(this.previewView);
            this.container.removeView(this.getContentView());
        }

        View contentView = this.getContentView();
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }

        View layoutView = this.getContentView();
        if (layoutView != null) {
            layoutView.setLayoutParams(params);
        }

        // The content view goes in first, so the preview overlay added after it draws on top.
        this.container.addView(this.getContentView());
        this.previewView.setLayoutParams(params);
        this.container.addView(this.previewView);
        // A hidden overlay stays laid out (INVISIBLE, not GONE), so the container's layout does
        // not change.
        if (!this.isPreviewVisible()) {
            this.previewView.setVisibility(View.INVISIBLE);
        }

        this.attached = true;
        this.running = true;
    }

    /**
     * Only records the mode; nothing in this class applies it to the camera.
     */
    public void setFocusMode(FocusMode focusModes) {
        Intrinsics.checkNotNullParameter(focusModes, "focusModes");
        this.focusMode = focusModes;
    }

    public void setTorchMode(TorchMode torchModes) {
        Intrinsics.checkNotNullParameter(torchModes, "torchModes");
        this.torchMode = torchModes;
    }

    /** Whether the device has a torch (ServiceAction(1) switches it on only then). */
    public boolean isTorchSupported() {
        return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH);
    }
}
