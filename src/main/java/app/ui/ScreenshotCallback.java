/*
 * Handles the end of a PixelCopy in one of two ways, chosen by mode. In mode 0, payload is a
 * Fragment and target is a file name; on success the bitmap is saved through FileHelpers. In any
 * other mode, payload is a one-argument function and target is the HandlerThread that received the
 * result; on success the function gets the bitmap, and the thread is then told to quit. The fields
 * are typed Object and cast at use, so the constructor's mode must match the types passed, or a
 * ClassCastException follows.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.PixelCopy;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final Object target;
    public final Bitmap bitmap;
    public final Object payload;
    public final int mode;

    public ScreenshotCallback(Object payload, Bitmap bitmap, Object target, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.bitmap = bitmap;
        this.target = target;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        Object object = payload;
        switch (mode) {
            default: {
                Intrinsics.checkNotNullParameter(object, "$callback");
                Bitmap bitmap = this.bitmap;
                Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
                HandlerThread handlerThread = (HandlerThread)target;
                Intrinsics.checkNotNullParameter(handlerThread, "$handlerThread");
                // Only a successful copy reaches the callback; on any other result the callback is
                // never invoked.
                if (copyResult == PixelCopy.SUCCESS) {
                    ((Function1)object).invoke(bitmap);
                }
                // Runs whether or not the copy succeeded; quitSafely lets messages already queued
                // finish before the looper stops.
                handlerThread.quitSafely();
                break;
            }
            case 0: {
                Intrinsics.checkNotNullParameter((Fragment)object, "$this_takeScreenshot");
                Bitmap bitmap = this.bitmap;
                Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
                String fepuName = (String)target;
                Intrinsics.checkNotNullParameter(fepuName, "$fepuName");
                if (copyResult == PixelCopy.SUCCESS) {
                    Fragment fragment = (Fragment)object;
                    // requireContext throws an IllegalStateException if the fragment has been
                    // detached by the time the copy finishes.
                    Context context = fragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    android.support.v4.media.session.FileHelpers.saveBitmap(context, bitmap, fepuName);
                }
            }
        }
    }
}
