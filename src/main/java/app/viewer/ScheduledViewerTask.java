package app.viewer;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import java.util.WeakHashMap;

import org.joda.time.DateTime;

import uk.org.videosoft.rtsplib.FFmpegLibrary;
import uk.org.videosoft.rtsplib.SoftwareDecoder;

/**
 * One Runnable for several posted jobs; target must be of the type that mode casts it to, or run
 * throws ClassCastException.
 */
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
                long now = new DateTime().b();
                ViewerViewModel viewerViewModel = (ViewerViewModel) this.target;
                // No activity for more than 3 seconds means the stream is waiting for data
                if (now - viewerViewModel.lastActivityTime > 3000) {
                    viewerViewModel.waitingData.postValue(true);
                } else {
                    viewerViewModel.waitingData.postValue(false);
                }
                // Reposts itself every 3000 ms, so the check repeats until the handler's callbacks
                // are removed.
                viewerViewModel.handler.postDelayed(this, 3000);
                return;
            case 1:
                P.g_2 helper = (P.g_2) this.target;
                // The loop continues only by reposting itself at the end; once the stop condition
                // holds, r is cleared and no further frame is scheduled.
                if (helper.r) {
                    P.a_2 scroller = helper.d;
                    if (helper.p) {
                        helper.p = false;
                        scroller.getClass();
                        long start = scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g = -1L;
                        scroller.f = start;
                        scroller.h = 0.5f;
                    }
                    if ((scroller.g > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i) || !helper.e()) {
                        helper.r = false;
                        return;
                    }
                    if (helper.q) {
                        helper.q = false;
                        long now2 = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(now2, now2, 3, 0.0f, 0.0f, 0);
                        helper.f.onTouchEvent(event);
                        event.recycle();
                    }
                    if (scroller.f == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long current = AnimationUtils.currentAnimationTimeMillis();
                    float value = scroller.a(current);
                    long elapsed = current - scroller.f;
                    scroller.f = current;
                    // The factor 4v - 4v² peaks at the midpoint: v = 0.5 gives 1.0, while v = 0 or
                    // 1 gives 0, so no scroll happens at either end.
                    helper.t.scrollListBy((int) (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.d));
                    WeakHashMap weakHashMap = androidx.core.view.d0_2.a;
                    helper.f.postOnAnimation(this);
                    return;
                }
                return;
            case 2:
                try {
                    androidx.activity.p_2.access$001((androidx.activity.p_2) this.target);
                    return;
                } catch (IllegalStateException e2) {
                    // Only these two exact messages are swallowed; any other IllegalStateException
                    // or NullPointerException is rethrown, and a change in the message text makes
                    // these two propagate as well.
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
                ((androidx.customview.widget.i_2) this.target).q(0);
                return;
            case 4:
                i.f_2 ripple = (i.f_2) this.target;
                ripple.a(true);
                ripple.invalidateSelf();
                return;
            case 5:
                ((o0.e_2) this.target).m(0);
                return;
            case 6:
                FFmpegLibrary fFmpegLibrary = (FFmpegLibrary) this.target;
                fFmpegLibrary.outputView.setImageBitmap(fFmpegLibrary.bitmap);
                return;
            // Any mode outside 0 to 6 treats target as a SoftwareDecoder.
            default:
                SoftwareDecoder decoder = (SoftwareDecoder) this.target;
                decoder.outputView.setImageBitmap(decoder.bitmap);
                return;
        }
    }
}
