/*
 * Performs deferred setup steps on a video viewer fragment, one per mode. Mode 0 rebuilds the
 * video surface: it empties the container, shows the frame resolution, keeps the old SurfaceView
 * as previousSurfaceView, and creates a new one with the fragment as holder callback. It then
 * wires the PTZ gesture listener and tap detector to the new surface. Mode 1 reschedules the PTZ
 * timer and sends an all-zero PTZ command, mode 2 refreshes the view, and higher modes attach the
 * current surface through FragmentHost; those higher modes throw unless mode 0 has already set
 * surfaceView.
 */
package app.viewer;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.TextView;

import app.font.ContentHolder;
import app.ui.FragmentHost;
import app.ui.binding.VideoViewerBinding;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VideoViewerSetupTask implements Runnable {
    public final VideoViewerFragment fragment;
    public final int mode;

    public VideoViewerSetupTask(VideoViewerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        VideoViewerFragment fragment = this.fragment;
        switch(this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                VideoViewerBinding videoViewerBinding = fragment.binding;
                Intrinsics.checkNotNull(videoViewerBinding);
                // Removing the old children first leaves the container holding only the surface
                // added below.
                if (videoViewerBinding.surfaceContainer.getChildCount() > 0) {
                    videoViewerBinding.surfaceContainer.removeAllViews();
                }

                String txt = "";
                TextView textView = videoViewerBinding.resolutionText;
                // Example: width 1920 and height 1080 give "1920x1080"; if either dimension is
                // still 0 the label is set to an empty string.
                if (fragment.getViewModel().frameHeight != 0 && fragment.getViewModel().frameWidth != 0) {
                    txt = fragment.getViewModel().frameWidth + "x" + fragment.getViewModel().frameHeight;
                    textView = videoViewerBinding.resolutionText;
                }

                textView.setText(txt);
                SurfaceView oldSurfaceView = fragment.surfaceView;
                // On the first run there is no old surface, and previousSurfaceView keeps whatever
                // value it already had.
                if (oldSurfaceView != null) {
                    fragment.previousSurfaceView = oldSurfaceView;
                }

                Context context = fragment.requireContext();
                fragment.surfaceView = new SurfaceView(context);
                // Registering the fragment as the SurfaceHolder callback before the view is added
                // lets it receive the surface lifecycle calls once the container lays the view
                // out.
                fragment.surfaceView.getHolder().addCallback(fragment);
                fragment.onSurfaceViewCreated();
                ViewerViewModel viewModel = fragment.getViewModel();
                SurfaceView createdSurfaceView = fragment.surfaceView;
                if (createdSurfaceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    createdSurfaceView = null;
                }

                // The PTZ listener is bound to the new surface, so every run of this mode replaces
                // it, and the tap detector built from it at the end replaces tapListener too.
                fragment.ptzListener = new PtzGestureListener(viewModel, createdSurfaceView);
                SurfaceView sv = fragment.surfaceView;
                if (sv == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    sv = null;
                }

                sv.setOnTouchListener(fragment.surfaceTouchListener);
                videoViewerBinding.surfaceContainer.addView(sv);
                PtzGestureListener ptzGestureListener = fragment.ptzListener;
                if (ptzGestureListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ptzListener");
                    ptzGestureListener = null;
                }

                fragment.tapListener = new ContentHolder(context, ptzGestureListener);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Mode 1 is posted 50 ms after a PTZ touch ends in VideoViewerTouchListener; it
                // reschedules the timer with a null flag.
                fragment.getViewModel().schedulePtzTimer(fragment.ptzTimer, null);
                ViewerViewModel viewModel = fragment.getViewModel();
                Integer fepuId = fragment.getViewModel().fepuId;
                // fepuId and streamId must be non-null here; checkNotNull throws a
                // NullPointerException otherwise.
                Intrinsics.checkNotNull(fepuId);
                int fepuIdValue = fepuId;
                Integer streamId = fragment.getViewModel().streamId;
                Intrinsics.checkNotNull(streamId);
                int streamIdValue = streamId;
                viewModel.protocol.sendPtzCommand(fepuIdValue, streamIdValue, 0, 0, 0);
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.refreshView();
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                SurfaceView currentSurfaceView = fragment.surfaceView;
                if (currentSurfaceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    currentSurfaceView = null;
                }

                SurfaceView targetView = currentSurfaceView;
                // The Surface from the current holder is passed along with the view and the
                // selected fepu name; the default mode does the same.
                FragmentHost.attachSurface(fragment, targetView, targetView.getHolder().getSurface(), fragment.getViewModel().getSelectedFepuName());
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                SurfaceView currentSurfaceView = fragment.surfaceView;
                if (currentSurfaceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    currentSurfaceView = null;
                }

                SurfaceView targetView = currentSurfaceView;
                FragmentHost.attachSurface(fragment, targetView, targetView.getHolder().getSurface(), fragment.getViewModel().getSelectedFepuName());
            }
        }
    }
}
