/*
 * Routes touches on the video viewer to PTZ actions, one touch handler per mode. Modes 0 and 1
 * work as hold buttons: a press sends a move, a release sends an all-zero command, and every event
 * reschedules the PTZ timer. The default mode serves the video surface and does PTZ work only
 * while ptzActive is set. It then feeds events to the tap gesture detector, posts
 * VideoViewerSetupTask mode 1 on release, and passes throttled drags to ptzListener, using the
 * last move time and position stored on the fragment.
 */
package app.viewer;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.font.ContentHolder;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class VideoViewerTouchListener implements View.OnTouchListener {
    public final VideoViewerFragment fragment;
    public final int mode;

    public VideoViewerTouchListener(VideoViewerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(this.mode) {
            case 0: {
                VideoViewerFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A press starts a move whose last
                // argument is 1. A release sends an all-zero command for the current fepuId and
                // streamId.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fragment.getViewModel().sendPtzMove(0, 0, 1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ViewerViewModel viewModel = fragment.getViewModel();
                    Integer fepuId = fragment.getViewModel().fepuId;
                    Intrinsics.checkNotNull(fepuId);
                    int fepuIdValue = fepuId;
                    Integer streamId = fragment.getViewModel().streamId;
                    Intrinsics.checkNotNull(streamId);
                    int streamIdValue = streamId;
                    viewModel.protocol.sendPtzCommand(fepuIdValue, streamIdValue, 0, 0, 0);
                }

                fragment.getViewModel().schedulePtzTimer(fragment.ptzTimer, null);
                // Returning true consumes every event, so the view goes on receiving the rest of
                // the gesture after ACTION_DOWN.
                return true;
            }
            case 1: {
                VideoViewerFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Mode 1 differs from mode 0 only in the last move argument, 2 instead of 1.
                    fragment.getViewModel().sendPtzMove(0, 0, 2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ViewerViewModel viewModel = fragment.getViewModel();
                    Integer fepuId = fragment.getViewModel().fepuId;
                    Intrinsics.checkNotNull(fepuId);
                    int fepuIdValue = fepuId;
                    Integer streamId = fragment.getViewModel().streamId;
                    Intrinsics.checkNotNull(streamId);
                    int streamIdValue = streamId;
                    viewModel.protocol.sendPtzCommand(fepuIdValue, streamIdValue, 0, 0, 0);
                }

                // The timer is rescheduled with a null flag for every event, including moves and
                // cancels, not only presses and releases.
                fragment.getViewModel().schedulePtzTimer(fragment.ptzTimer, null);
                return true;
            }
            default: {
                VideoViewerFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // performClick is called once per tap, on the up event, so click handling and accessibility
                // still see the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) view.performClick();
                // With ptzActive false only performClick runs, and the gesture detector and PTZ
                // moves are skipped.
                if (fragment.ptzActive) {
                    ContentHolder holder = fragment.tapListener;
                    if (holder == null) {
                        // tapListener is set by VideoViewerSetupTask mode 0; a PTZ touch before
                        // that throws UninitializedPropertyAccessException.
                        Intrinsics.throwUninitializedPropertyAccessException("tapListener");
                        holder = null;
                    }

                    ((GestureDetector) holder.target).onTouchEvent(event);
                    // The release is fed to the detector and also posts VideoViewerSetupTask mode
                    // 1 after 50 ms, which reschedules the timer and sends an all-zero command.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        (new Handler(Looper.getMainLooper())).postDelayed(new VideoViewerSetupTask(fragment, 1), 50L);
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A press reschedules the timer with true, while a release reschedules it
                        // with null through the posted task.
                        fragment.getViewModel().schedulePtzTimer(fragment.ptzTimer, true);
                    }

                    // throttle PTZ drags to one move every 250 ms and ignore small finger movements
                    if (event.getAction() == MotionEvent.ACTION_MOVE && (new DateTime()).getMillis() - fragment.lastPtzMoveTime >= (long)250) {
                        // Either axis is enough: a 60 px move in x with 0
                        // in y triggers a move.
                        if (Math.abs(fragment.lastTouchX - event.getX()) > (float)50 || Math.abs(fragment.lastTouchY - event.getY()) > (float)50) {
                            PtzGestureListener listener = fragment.ptzListener;
                            if (listener == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("ptzListener");
                                listener = null;
                            }

                            // handleTouch receives the raw event, and the listener is the one
                            // bound to the current surface in VideoViewerSetupTask mode 0.
                            listener.handleTouch(event);
                        }

                        // Time and position are stored after every move that passes the 250 ms
                        // gate, even one of 50 px or less, so drift is measured from the latest
                        // sample: two 30 px steps taken 250 ms apart never reach the threshold.
                        fragment.lastPtzMoveTime = (new DateTime()).getMillis();
                        fragment.lastTouchX = event.getX();
                        fragment.lastTouchY = event.getY();
                    }
                }

                return true;
            }
        }
    }
}
