/*
 * Runnable that carries a type and two objects, first and second, and performs the action the type
 * selects, casting each object to the class that case expects. Type 0 tears down screen capture
 * after the projection stops. Other cases add black bars around a camera preview, apply a preview
 * transform, show a frame bitmap, hand a typeface or window layout to a callback, or schedule a
 * delayed profile write. Any type without its own case runs second as a Runnable. Mismatched
 * classes fail with ClassCastException only when run.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

import app.camera.Camera2Preview;
import app.camera.CameraController;
import app.camera.CameraSwitcher;
import androidx.core.provider.FontsContractCompat;
import androidx.core.os.HandlerCompat;
import androidx.profileinstaller.ProfileInstaller;

import com.videosoft.android.encoder.service.ScreenCaptureService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.Random;

public final class TaskRunnable implements Runnable {

    /**
     * In each case, first is the object acted on and second is the value given to it; the default
     * branch uses only second.
     */
    public final Object first;
    public final Object second;
    public final int type;

    public TaskRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.first;
                Intrinsics.checkNotNullParameter(screenCaptureService, "this$0");
                ProjectionCallback projectionCallback = (ProjectionCallback) this.second;
                Intrinsics.checkNotNullParameter(projectionCallback, "this$1");
                VirtualDisplay virtualDisplay = screenCaptureService.virtualDisplay;
                // Each resource here is null-checked, so this teardown tolerates a capture that
                // never fully started, except for the projection at the end, which throws if
                // unset.
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                ImageReader imageReader = screenCaptureService.imageReader;
                if (imageReader != null) {
                    // Clearing the listener before close stops further frame callbacks from
                    // reaching ImageAvailableListener.
                    imageReader.setOnImageAvailableListener(null, null);
                }
                ImageReader imageReader2 = screenCaptureService.imageReader;
                if (imageReader2 != null) {
                    imageReader2.close();
                }
                OrientationEventListener orientationEventListener = screenCaptureService.orientationListener;
                if (orientationEventListener != null) {
                    orientationEventListener.disable();
                }
                MediaProjection mediaProjection = screenCaptureService.mediaProjection;
                if (mediaProjection != null) {
                    // Unregistering this ProjectionCallback means its onStop does not post another
                    // teardown for this projection.
                    mediaProjection.unregisterCallback(projectionCallback);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mMediaProjection");
                    throw null;
                }
            // The Typeface in second is delivered to the font request callback in first.
            case 1:
                ((FontsContractCompat.FontRequestCallback) this.first).onTypefaceRetrieved((Typeface) this.second);
                return;
            case 2:
                // black bars above and below the scaled preview
                Camera2Preview camera2Preview = (Camera2Preview) this.first;
                Intrinsics.checkNotNullParameter(camera2Preview, "this$0");
                Size size = (Size) this.second;
                Intrinsics.checkNotNullParameter(size, "$mPreviewSize");
                Context context = camera2Preview.context;
                camera2Preview.topView = new View(context);
                camera2Preview.bottomView = new View(context);
                // getRight and getBottom are positions in the parent, so they equal the
                // container's width and height only when the container sits at the parent's
                // origin.
                FrameLayout frameLayout = camera2Preview.container;
                // The preview is scaled to the container's right edge, with scale = right /
                // preview width, and each bar gets half the vertical space left over. For right
                // 1080, bottom 2000 and a 1920x1080 preview, scale is 0.5625, the scaled height is
                // 607.5, and each bar is (2000 - 607.5) / 2 = 696 pixels after truncation.
                float right = (float) frameLayout.getRight() / size.getWidth();
                int height = (int) ((frameLayout.getBottom() - (size.getHeight() * right)) / 2);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, 0, 0, 0);
                View view = camera2Preview.topView;
                if (view != null) {
                    view.setBackgroundColor(Color.BLACK);
                }
                View view2 = camera2Preview.topView;
                if (view2 != null) {
                    view2.setLayoutParams(layoutParams);
                }
                frameLayout.addView(camera2Preview.topView);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                layoutParams2.gravity = Gravity.BOTTOM;
                layoutParams2.setMargins(0, 0, 0, 0);
                View view3 = camera2Preview.bottomView;
                if (view3 != null) {
                    view3.setBackgroundColor(Color.BLACK);
                }
                View view4 = camera2Preview.bottomView;
                if (view4 != null) {
                    view4.setLayoutParams(layoutParams2);
                }
                frameLayout.addView(camera2Preview.bottomView);
                return;
            case 3:
                Camera2Preview preview = (Camera2Preview) this.first;
                Intrinsics.checkNotNullParameter(preview, "this$0");
                Matrix matrix = (Matrix) this.second;
                Intrinsics.checkNotNullParameter(matrix, "$matrix");
                // The Matrix in second replaces the texture view's current transform.
                preview.textureView.setTransform(matrix);
                return;
            case 4:
                CameraSwitcher switcher = (CameraSwitcher) this.first;
                Intrinsics.checkNotNullParameter(switcher, "this$0");
                Ref.ObjectRef bitmap = (Ref.ObjectRef) this.second;
                Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
                // The bitmap is read from the ObjectRef when this runs, not when it is posted, so
                // a value stored in that ref later is the one shown; a null element throws.
                CameraController controller = switcher.getActiveController();
                Bitmap frame = (Bitmap) bitmap.element;
                Intrinsics.checkNotNullParameter(frame, "bitmap");
                controller.previewView.setImageBitmap(frame);
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                Consumer wrapper = (Consumer) this.first;
                Intrinsics.checkNotNullParameter(wrapper, "this$0");
                WindowLayoutInfo newLayoutInfo = (WindowLayoutInfo) this.second;
                Intrinsics.checkNotNullParameter(newLayoutInfo, "$newLayoutInfo");
                // second is forwarded unchanged to the Consumer in first.
                wrapper.accept(newLayoutInfo);
                return;
            case 9:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) this.first;
                // getClass serves as a null check on first.
                profileInstallerInitializer.getClass();
                // From API 28 the handler is asynchronous, so its messages are not held back by
                // synchronization barriers on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // max(1000, 1) is 1000, so the random part is 0 to 999 and the profile write is
                // delayed 5000 to 5999 ms; second must be a Context.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                Runnable task = () -> ProfileInstaller.writeProfile((Context) this.second);
                handler.postDelayed(task, nextInt + 5000);
                return;
            default:
                // Any type without its own case runs second as a Runnable on the current thread
                // and ignores first.
                Runnable runnable = (Runnable) this.second;
                try {
                    runnable.run();
                    return;
                } finally {
                }
        }
    }
}
