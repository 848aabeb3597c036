/*
 * Runnable whose behaviour is chosen by mode, with target cast to the type that mode expects. Mode
 * 0 is a repeating data watchdog for a ViewerViewModel. Mode 6 and any unlisted value push a
 * decoder's latest bitmap into its output view, and modes 1 to 5 return without doing anything.
 */
package app.viewer;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import java.util.WeakHashMap;

import org.joda.time.DateTime;

import uk.org.videosoft.rtsplib.FFmpegLibrary;
import uk.org.videosoft.rtsplib.SoftwareDecoder;

public final class ScheduledViewerTask implements Runnable {
    public final Object target;
    public final int mode;

    public ScheduledViewerTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                long now = new DateTime().getMillis();
                ViewerViewModel viewerViewModel = (ViewerViewModel) this.target;
                // No activity for more than 3 seconds means the stream is waiting for data
                if (now - viewerViewModel.lastActivityTime > 3000) {
                    viewerViewModel.waitingData.postValue(true);
                } else {
                    viewerViewModel.waitingData.postValue(false);
                }
                // The task reposts itself, so it keeps checking every 3 seconds until it is
                // removed from the handler.
                viewerViewModel.handler.postDelayed(this, 3000);
                return;
            case 1:
                return;
            case 2:
                try {
                    return;
                } catch (IllegalStateException e2) {
                    if (TextUtils.equals(e2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e2;
                } catch (NullPointerException e3) {
                    if (TextUtils.equals(e3.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    }
                    throw e3;
                }
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                FFmpegLibrary fFmpegLibrary = (FFmpegLibrary) this.target;
                // This touches a view, so this mode has to run on the thread that owns outputView,
                // normally the main thread.
                fFmpegLibrary.outputView.setImageBitmap(fFmpegLibrary.bitmap);
                return;
            default:
                SoftwareDecoder decoder = (SoftwareDecoder) this.target;
                decoder.outputView.setImageBitmap(decoder.bitmap);
                return;
        }
    }
}
