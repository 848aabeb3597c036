/*
 * Click handler for the IP camera settings screen. Each instance serves one button, chosen by the
 * action passed at construction. Action 0 pops back. Actions 1 and 2 open the rtsp_more
 * destination with rtspNumber set to 1 or 2, and any other value opens it with 3.
 */
package app.encoder2;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderSettingsIPCameraFragment;

import kotlin.Pair;

public final class IpCameraClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. Any value other than 0, 1 or 2, including negatives, behaves
     * like the third server.
     */
    public final int action;

    public final EncoderSettingsIPCameraFragment fragment;

    public IpCameraClickListener(EncoderSettingsIPCameraFragment fragment, int id) {
        this.action = id;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        NavController navController;
        switch (action) {
            case 0:
                EncoderSettingsIPCameraFragment fragment = this.fragment;
                // Throws before any navigation if the stored fragment is null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentKt.findNavController(fragment).popBackStack();

                break;
            case 1:
                EncoderSettingsIPCameraFragment fragment2 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // findNavController requires the fragment to belong to a navigation host.
                // Otherwise it throws IllegalStateException.
                navController = FragmentKt.findNavController(fragment2);
                // The Pair values are turned into the argument bundle for the destination.
                // The key must stay "rtspNumber".
                Pair[] firstArgs = new Pair[]{new Pair("rtspNumber", 1)};
                // navigate throws IllegalArgumentException if rtsp_more cannot be reached from the
                // current destination.
                navController.navigate(R.id.rtsp_more, androidx.core.os.BundleKt.bundleOf(firstArgs));
                break;

            case 2:
                EncoderSettingsIPCameraFragment fragment3 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment3, "this$0");
                navController = FragmentKt.findNavController(fragment3);
                // Same destination as action 1; only the number placed in the bundle tells the
                // three buttons apart.
                Pair[] secondArgs = new Pair[]{new Pair("rtspNumber", 2)};
                navController.navigate(R.id.rtsp_more, androidx.core.os.BundleKt.bundleOf(secondArgs));
                break;
            default:
                EncoderSettingsIPCameraFragment fragment4 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment4, "this$0");
                navController = FragmentKt.findNavController(fragment4);
                Pair[] thirdArgs = new Pair[]{new Pair("rtspNumber", 3)};
                navController.navigate(R.id.rtsp_more, androidx.core.os.BundleKt.bundleOf(thirdArgs));
        }

    }
}
