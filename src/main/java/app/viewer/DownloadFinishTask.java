/*
 * Runs one of two pieces of stream-details work, chosen by mode. Mode 0 finishes a pending
 * download only when the view model holds a non-empty filePath. It closes the view model's buffer
 * and file streams, copies the file from app storage into a per-fepu path under the profile's
 * recording directory, and reports success with a snackbar or failure with a toast. It then clears
 * the recording flag and resets the progress bar. Any other mode reselects the tab at the
 * fragment's selectedTab index.
 */
package app.viewer;

import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.binding.TabbedContentBinding;
import android.text.TextUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DownloadFinishTask implements Runnable {
    /**
     * Selects the branch in run: 0 finishes a download, and every other value reselects the
     * current tab.
     */
    public final int mode;
    public final ViewerStreamDetailsFragment fragment;

    public DownloadFinishTask(ViewerStreamDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ViewerStreamDetailsFragment fragment = this.fragment;
        switch(this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                String filePath = fragment.getViewModel().filePath;
                // TextUtils.isEmpty is true for both null and "", so with no pending file the
                // whole mode does nothing: no stream is closed, the recording flag is not reset
                // and the progress bar is left alone.
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        ViewerViewModel viewModel = fragment.getViewModel();
                        ByteArrayOutputStream byteArrayOutputStream = viewModel.buffer;
                        // buffer and fileOut must be set by the time a download finishes; if
                        // either is null an UninitializedPropertyAccessException is thrown, and
                        // the catch below turns it into the copy_error toast.
                        if (byteArrayOutputStream == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("buffer");
                            byteArrayOutputStream = null;
                        }

                        // Closing both streams here ends all writes for this download before its
                        // file is copied.
                        byteArrayOutputStream.close();
                        FileOutputStream fileOutputStream = viewModel.fileOut;
                        if (fileOutputStream == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("out");
                            fileOutputStream = null;
                        }

                        fileOutputStream.close();
                        // Example: with filePath "clip.mp4" the source is the app files directory
                        // plus "/clip.mp4", and the copy target is fepuName + "/" + dest inside
                        // the recording directory.
                        String sourcePath = fragment.requireContext().getFilesDir() + "/" + filePath;
                        String fepuName = fragment.getViewModel().getSelectedFepuName();
                        // destName is kept in a Ref holder so the snackbar's click listener and
                        // the post to connectionStatusData below read the same value.
                        Ref.ObjectRef destName = new Ref.ObjectRef();
                        String dest = ViewerStreamDetailsFragment.buildDestinationName(fragment.getViewModel().profile.getRecDir(), fepuName, filePath);
                        destName.element = dest;
                        // copy the finished download from app storage into the recordings folder
                        if (android.support.v4.media.session.FileHelpers.copyIntoDir(sourcePath, fepuName + "/" + dest, fragment.getViewModel().profile.getRecDir()) != null) {
                            TabbedContentBinding tabbedContentBinding = fragment.binding;
                            Intrinsics.checkNotNull(tabbedContentBinding);
                            // A non-null result from copyIntoDir counts as success; the snackbar's
                            // OK action hands fepuName and destName to
                            // SavePresetOrPlayClickListener in its mode 1.
                            Snackbar.make(((ConstraintLayout)tabbedContentBinding.contentLayout), R.string.download_complete, Snackbar.LENGTH_LONG).setAction(R.string.ok, new SavePresetOrPlayClickListener(fragment, fepuName, destName, 1)).show();
                            // The new file name is posted to connectionStatusData only when tab 0
                            // is selected.
                            if (fragment.selectedTab == 0) {
                                fragment.getViewModel().connectionStatusData.postValue(destName.element);
                            }

                            // Clearing filePath makes any later run of this mode skip the finish
                            // work, so the same download is not closed and copied twice.
                            fragment.getViewModel().filePath = "";
                        } else {
                            Toast.makeText(fragment.requireContext(), R.string.download_interrupted, Toast.LENGTH_LONG).show();
                        }
                    } catch(Exception ex) {
                        ex.toString();
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.copy_error), Toast.LENGTH_SHORT).show();
                    }

                    // This runs after success, copy failure and exceptions alike, so the recording
                    // flag always drops to false and the bar returns to 0 once a pending file has
                    // been handled.
                    fragment.getViewModel().recordingActiveData.postValue(false);
                    TabbedContentBinding tabbedContentBinding = fragment.binding;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    ((ProgressBar)tabbedContentBinding.progressBar).setProgress(0);
                }

                return;
            }
            default: {
                // getTabAt returns null for an index outside the tab range, in which case nothing
                // is selected.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                TabbedContentBinding tabbedContentBinding = fragment.binding;
                Intrinsics.checkNotNull(tabbedContentBinding);
                TabLayout.Tab tab = ((TabLayout)tabbedContentBinding.tabLayout).getTabAt(fragment.selectedTab);
                if (tab != null) {
                    tab.select();
                }

                return;
            }
        }
    }
}
