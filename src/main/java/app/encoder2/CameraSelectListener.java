/*
 * Handles a click on one entry of a camera choice dialog: the option index picks which camera
 * source the main activity's view model switches to, and the dialog is then dismissed. Every
 * branch first forwards the stored checked flag to the holder's setProcessing. It then acts on the
 * view model reached by casting the holder's target to MainActivityEncoder, and closes the dialog
 * last. The screen share entry does not call selectCamera; it sets the current camera directly,
 * posts true to lockLive and marks the view model as restarting.
 */
package app.encoder2;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.camera.CameraId;
import app.capture.MultiRunnable;
import app.core.ActivityCallback;
import app.font.ContentHolder;

import com.videosoft.android.encoder.view.MainActivityEncoder;

public final class CameraSelectListener implements View.OnClickListener {
    /**
     * Option index: 0 BackCamera2, 1 BackCamera, 2 FrontCamera, 3 RTSPCamera1 or the helper-list
     * reset below, 4 RTSPCamera2, 5 RTSPCamera3, 6 USBCamera, any other value ScreenShare.
     */
    public final int option;
    public final ContentHolder host;
    /**
     * Passed unchanged to setProcessing at the start of every branch.
     */
    public final boolean checked;
    /**
     * Dismissed at the end of each branch, after the camera change has already been requested.
     */
    public final Dialog dialog;

    /**
     * The holder's target must be a MainActivityEncoder; any other type makes each branch fail
     * with ClassCastException on click.
     */
    public CameraSelectListener(ContentHolder host, boolean checked, Dialog dialog, int option) {
        this.option = option;
        this.host = host;
        this.checked = checked;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        switch(this.option) {
            case 0: {
                ContentHolder holder = this.host;
                // Kotlin intrinsics throw if the holder or dialog is null, before any state
                // changes.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Processing state is set ahead of the camera switch, here and in every other
                // branch.
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().selectCamera(CameraId.BackCamera2);
                dialog.dismiss();
                break;
            }
            case 1: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().selectCamera(CameraId.BackCamera);
                dialog.dismiss();
                break;
            }
            case 2: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().selectCamera(CameraId.FrontCamera);
                dialog.dismiss();
                break;
            }
            case 3: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                // compares the app variant name with "encodermohoc"
                if ("encoder".equals("encodermohoc")) {
                    ((MainActivityEncoder) holder.target).getViewModel().hasMohoc = false;
                    ((MainActivityEncoder) holder.target).getViewModel().helperListLive.postValue(kotlin.collections.CollectionsKt.emptyList());
                    // Runs MultiRunnable with kind 3 on the main thread 300 ms later, after
                    // hasMohoc has been cleared and an empty helper list posted.
                    new Handler(Looper.getMainLooper()).postDelayed((Runnable) (new MultiRunnable(3, new ActivityCallback(holder.target))), 300L);
                } else {
                    ((MainActivityEncoder) holder.target).getViewModel().selectCamera(CameraId.RTSPCamera1);
                }

                dialog.dismiss();
                break;
            }
            case 4: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().selectCamera(CameraId.RTSPCamera2);
                dialog.dismiss();
                break;
            }
            case 5: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().selectCamera(CameraId.RTSPCamera3);
                dialog.dismiss();
                break;
            }
            case 6: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().selectCamera(CameraId.USBCamera);
                dialog.dismiss();
                break;
            }
            default: {
                ContentHolder holder = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                Dialog dialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                holder.setProcessing(this.checked);
                ((MainActivityEncoder)holder.target).getViewModel().clearUsbDevice.setCurrentCamera(CameraId.ScreenShare);
                ((MainActivityEncoder)holder.target).getViewModel().lockLive.postValue(true);
                ((MainActivityEncoder)holder.target).getViewModel().restarting = true;
                dialog.dismiss();
            }
        }

    }
}
