/*
 * Click listener on CombineFragment that opens the encoder screen when kind is 0 and the viewer
 * screen for any other kind. The kind is fixed at construction, so a given listener always opens
 * the same activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.videosoft.android.combined.view.CombineFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;
import com.videosoft.android.viewer.view.MainActivityViewer;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchActivityClickListener implements View.OnClickListener {
    public final CombineFragment fragment;
    public final int kind;

    public LaunchActivityClickListener(CombineFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        switch (kind) {
            default:
                // getContext() returns null when the fragment is not attached to a host, and the
                // Intent is built with that context.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.startActivity(new Intent(fragment.getContext(), MainActivityViewer.class));
                break;
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.startActivity(new Intent(fragment.getContext(), MainActivityEncoder.class));
        }

    }
}
