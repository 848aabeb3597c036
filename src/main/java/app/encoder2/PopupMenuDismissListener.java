/*
 * When a popup menu closes, the listener only fetches the encoder view model from the fragment's
 * activity, after checking the fragment is not null.
 */
package app.encoder2;

import android.widget.PopupMenu;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

import kotlin.jvm.internal.Intrinsics;

public final /* synthetic */ class PopupMenuDismissListener implements PopupMenu.OnDismissListener {
    public final /* synthetic */ EncoderVideoRecordFragment fragment;

    public /* synthetic */ PopupMenuDismissListener(EncoderVideoRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(PopupMenu popupMenu) {
        EncoderVideoRecordFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.getEncoderActivity().getEncoderViewModel();
    }
}
