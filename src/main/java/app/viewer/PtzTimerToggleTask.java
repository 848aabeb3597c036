/*
 * Carries one of two deferred UI actions, chosen by which constructor built it. The fragment
 * constructor sets mode 0, which shows or hides the PTZ overlay of a video viewer fragment and
 * records the result in ptzActive. The view constructor sets mode 1, which toggles the soft
 * keyboard for a view. target holds either the fragment or the view, and run casts it back
 * according to mode.
 */
package app.viewer;

import android.view.View;

import app.ui.binding.VideoViewerBinding;

import com.google.android.material.internal.ViewUtils;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PtzTimerToggleTask implements Runnable {
    /**
     * Holds a VideoViewerFragment in mode 0 and a View in mode 1; the cast in run relies on this
     * pairing, which each constructor sets together with mode.
     */
    public final Object target;
    public final int mode;
    /**
     * In mode 0, true shows the PTZ controls and false hides them; in mode 1 the flag goes to the
     * keyboard helper.
     */
    public final boolean visible;

    public PtzTimerToggleTask(boolean visible, VideoViewerFragment fragment) {
        this.mode = 0;
        this.visible = visible;
        this.target = fragment;
    }

    public PtzTimerToggleTask(View view, boolean visible) {
        super();
        this.mode = 1;
        this.visible = visible;
        this.target = view;
    }

    @Override
    public void run() {
        Object target = this.target;
        switch(this.mode) {
            case 0: {
                VideoViewerFragment fragment = (VideoViewerFragment)target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Only one PTZ layout is toggled, picked by the fragment's fullscreen flag, and
                // the other keeps its visibility; both timer icons and both control groups are
                // updated in either case.
                if (this.visible) {
                    View view;
                    if (fragment.fullscreen) {
                        VideoViewerBinding videoViewerBinding = fragment.binding;
                        Intrinsics.checkNotNull(videoViewerBinding);
                        view = videoViewerBinding.ptzLayoutFullscreen;
                    } else {
                        VideoViewerBinding videoViewerBinding = fragment.binding;
                        Intrinsics.checkNotNull(videoViewerBinding);
                        view = videoViewerBinding.ptzLayout;
                    }

                    view.setVisibility(View.VISIBLE);
                    VideoViewerBinding the = fragment.binding;
                    Intrinsics.checkNotNull(the);
                    the.ptzTimerIcon.setImageResource(R.drawable.ic_ptz_timer_enabled);
                    the.ptzTimerIconSecondary.setImageResource(R.drawable.ic_ptz_timer_enabled);
                    the.ptzControlsPrimary.setVisibility(View.VISIBLE);
                    the.ptzControlsSecondary.setVisibility(View.VISIBLE);
                    // Setting ptzActive to true lets touches on the video surface reach the PTZ
                    // gesture handling in VideoViewerTouchListener's default mode.
                    fragment.ptzActive = true;
                } else {
                    View view;
                    if (fragment.fullscreen) {
                        VideoViewerBinding videoViewerBinding = fragment.binding;
                        Intrinsics.checkNotNull(videoViewerBinding);
                        view = videoViewerBinding.ptzLayoutFullscreen;
                    } else {
                        VideoViewerBinding videoViewerBinding = fragment.binding;
                        Intrinsics.checkNotNull(videoViewerBinding);
                        view = videoViewerBinding.ptzLayout;
                    }

                    // This branch mirrors the visible one and clears ptzActive, so
                    // surface touches stop driving PTZ.
                    view.setVisibility(View.GONE);
                    VideoViewerBinding videoViewerBinding = fragment.binding;
                    Intrinsics.checkNotNull(videoViewerBinding);
                    videoViewerBinding.ptzTimerIcon.setImageResource(R.drawable.ic_ptz_timer_disabled);
                    videoViewerBinding.ptzTimerIconSecondary.setImageResource(R.drawable.ic_ptz_timer_disabled);
                    videoViewerBinding.ptzControlsPrimary.setVisibility(View.GONE);
                    videoViewerBinding.ptzControlsSecondary.setVisibility(View.GONE);
                    fragment.ptzActive = false;
                }

                return;
            }
            default: {
                // Mode 1 hands the view and flag to ViewUtils.showKeyboard unchanged.
                ViewUtils.showKeyboard((View)target, this.visible);
                return;
            }
        }
    }
}
