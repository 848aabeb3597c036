/*
 * A no-argument callback for the video viewer fragment whose action depends on mode. Mode 0 binds
 * the fragment's surface to the selected fepu name through FragmentHost, and throws if surfaceView
 * has not been set. Mode 1 posts a VideoViewerSetupTask with code 3 to the UI thread, and any
 * other mode posts one with code 4. Each branch that completes returns Unit.
 */
package app.viewer;

import android.view.SurfaceView;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.ui.FragmentHost;

public final class ViewerFragmentAction extends Lambda implements Function0 {
    public final int mode;

    public final VideoViewerFragment fragment;

    public ViewerFragmentAction(VideoViewerFragment fragment, int mode) {
        // The 0 passed to the superclass is the arity, matching Function0.
        super(0);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override  // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                VideoViewerFragment videoViewerFragment = this.fragment;
                SurfaceView surfaceView = videoViewerFragment.surfaceView;
                if (surfaceView != null) {
                    FragmentHost.bindSurface(videoViewerFragment, surfaceView, surfaceView.getHolder().getSurface(), videoViewerFragment.getViewModel().getSelectedFepuName());
                    return Unit.INSTANCE;
                }
                // A null surfaceView means the property was never initialized, so this call throws
                // and the throw null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("surfaceView");
                throw null;
            case 1:
                VideoViewerFragment videoViewerFragment2 = this.fragment;
                videoViewerFragment2.requireActivity().runOnUiThread(new VideoViewerSetupTask(videoViewerFragment2, 3));
                return Unit.INSTANCE;
            default:
                VideoViewerFragment videoViewerFragment3 = this.fragment;
                videoViewerFragment3.requireActivity().runOnUiThread(new VideoViewerSetupTask(videoViewerFragment3, 4));
                return Unit.INSTANCE;
        }
    }
}
