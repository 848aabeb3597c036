/*
 * Sizes and places the fragment's dialog once it is shown. The window is set to 70% of the screen
 * width, with its height wrapping the content, anchored to the bottom-end corner and raised
 * slightly above the bottom edge.
 */
package app.viewer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final VideoViewerFragment fragment;

    public DialogShowListener(VideoViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        VideoViewerFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Dialog dialog = fragment.dialog;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.7), -2);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM | Gravity.END;
                // This is 5 dp converted to pixels. For example, density 2.0 gives y = 10 px above
                // the bottom edge.
                params.y = (int) (fragment.getResources().getDisplayMetrics().density * ((float) 5));
                window.setAttributes(params);
                return;
            }
            return;
        }
        // Reached only when fragment.dialog is null, and throws
        // UninitializedPropertyAccessException.
        Intrinsics.throwUninitializedPropertyAccessException("dialog");
        throw null;
    }
}
