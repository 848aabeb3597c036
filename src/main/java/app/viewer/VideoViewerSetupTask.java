package app.viewer;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.TextView;

import app.font.ContentHolder;
import app.ui.FragmentHost;
import app.ui.binding.VideoViewerBinding;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable for the video viewer fragment. The mode selects which step runs.
 */
public final class VideoViewerSetupTask implements Runnable {
    public final VideoViewerFragment fragment;
    public final int mode;

    public VideoViewerSetupTask(VideoViewerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        VideoViewerFragment this$0 = this.fragment;
        switch(this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                VideoViewerBinding videoViewerBinding = this$0.binding;
                Intrinsics.checkNotNull(videoViewerBinding);
                // Mode 0 rebuilds the video surface. Old children are removed first, so the
                // container holds only the new SurfaceView.
                if (videoViewerBinding.surfaceContainer.getChildCount() > 0) {
                    videoViewerBinding.surfaceContainer.removeAllViews();
                }

                String txt = "";
                TextView textView = videoViewerBinding.resolutionText;
                // The label shows width x height, e.g. 1920x1080. If either value is 0 the label
                // is cleared.
                if (this$0.getViewModel().frameHeight != 0 && this$0.getViewModel().frameWidth != 0) {
                    txt = this$0.getViewModel().frameWidth + "x" + this$0.getViewModel().frameHeight;
                    textView = videoViewerBinding.resolutionText;
                }

                textView.setText(txt);
                SurfaceView oldSurfaceView = this$0.surfaceView;
                // previousSurfaceView is replaced only when a current surface exists.
                if (oldSurfaceView != null) {
                    this$0.previousSurfaceView = oldSurfaceView;
                }

                Context context = this$0.requireContext();
                this$0.surfaceView = new SurfaceView(context);
                // The callback is registered before the view is added to the container, so surface
                // creation is not missed.
                this$0.surfaceView.getHolder().addCallback(this$0);
                this$0.onSurfaceViewCreated();
                ViewerViewModel viewModel = this$0.getViewModel();
                SurfaceView createdSurfaceView = this$0.surfaceView;
                if (createdSurfaceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    createdSurfaceView = null;
                }

                // ptzListener must be built before tapListener, which wraps it.
                // VideoViewerTouchListener reads both and throws if either is unset.
                this$0.ptzListener = new PtzGestureListener(viewModel, createdSurfaceView);
                SurfaceView sv = this$0.surfaceView;
                if (sv == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    sv = null;
                }

                sv.setOnTouchListener(this$0.surfaceTouchListener);
                videoViewerBinding.surfaceContainer.addView(sv);
                PtzGestureListener ptzGestureListener = this$0.ptzListener;
                if (ptzGestureListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ptzListener");
                    ptzGestureListener = null;
                }

                this$0.tapListener = new ContentHolder(context, ptzGestureListener);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Mode 1 runs 50 ms after a PTZ surface release. It re-arms the timer with null
                // and sends the all-zero command; fepuId and streamId must be set.
                this$0.getViewModel().schedulePtzTimer(this$0.ptzTimer, null);
                ViewerViewModel viewModel = this$0.getViewModel();
                Integer fepuId = this$0.getViewModel().fepuId;
                Intrinsics.checkNotNull(fepuId);
                int fepuIdValue = fepuId;
                Integer streamId = this$0.getViewModel().streamId;
                Intrinsics.checkNotNull(streamId);
                int streamIdValue = streamId;
                viewModel.protocol.sendPtzCommand(fepuIdValue, streamIdValue, 0, 0, 0);
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Mode 2 only refreshes the view.
                this$0.refreshView();
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Mode 3 and the default behave the same. They need the surface created by mode 0
                // and throw if it is unset.
                SurfaceView currentSurfaceView = this$0.surfaceView;
                if (currentSurfaceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    currentSurfaceView = null;
                }

                SurfaceView targetView = currentSurfaceView;
                FragmentHost.attachSurface(this$0, targetView, targetView.getHolder().getSurface(), this$0.getViewModel().getSelectedFepuName());
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SurfaceView currentSurfaceView = this$0.surfaceView;
                if (currentSurfaceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                    currentSurfaceView = null;
                }

                SurfaceView targetView = currentSurfaceView;
                FragmentHost.attachSurface(this$0, targetView, targetView.getHolder().getSurface(), this$0.getViewModel().getSelectedFepuName());
            }
        }
    }
}
