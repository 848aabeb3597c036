/*
 * Keeps the stream details screen's download footer, progress bar and loading panel in step with
 * one kind of observed value per mode. Mode 0 takes the download's total size, and mode 1 turns
 * bytes received into a percentage once mode 0 has stored a positive size. Mode 2 shows the
 * footer, mode 3 handles end-of-download states, and mode 4 schedules DownloadFinishTask. Any
 * other mode starts loading or shows the blocking setup panel.
 */
package app.viewer;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;

import kotlinx.coroutines.BuildersKt;
import app.ui.binding.LoadingPanelBinding;
import app.ui.binding.TabbedContentBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class StreamDetailsObserver implements Observer {
    public final ViewerStreamDetailsFragment fragment;
    public final int mode;

    public StreamDetailsObserver(ViewerStreamDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Each mode casts obj to a fixed type (Long, Boolean or Integer), so an observer must be
        // registered on data of that type or the cast throws ClassCastException.
        switch(this.mode) {
            case 0: {
                Long it = (Long)obj;
                ViewerStreamDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // A positive size is stored on both the fragment and the view model; zero or a
                // negative value means there is nothing to download, so the footer is hidden, the
                // size reset to 0 and the bar cleared.
                if (it > 0) {
                    fragment.downloadSize = it;
                    fragment.getViewModel().savedBytes = fragment.downloadSize;
                } else {
                    TabbedContentBinding tabbedContentBinding = fragment.binding;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    ((ConstraintLayout)tabbedContentBinding.footerLayout).setVisibility(View.GONE);
                    fragment.downloadSize = 0;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    ((ProgressBar)tabbedContentBinding.progressBar).setProgress(0);
                    fragment.getViewModel().playbackData.postValue(false);
                }

                return;
            }
            case 1: {
                Long it = (Long)obj;
                ViewerStreamDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                long downloadedBytes = it;
                long totalBytes = fragment.downloadSize;
                // A totalBytes of 0 means no size has been stored or mode 0 reset it, so the
                // update is skipped and no division by zero occurs.
                if (totalBytes > 0) {
                    // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.0, so progress is 25;
                    // 2047 of 2048 gives 99.95, which truncates to 99.
                    int progress = (int)((float)downloadedBytes * 100 / (float)totalBytes);
                    TabbedContentBinding tabbedContentBinding = fragment.binding;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    ((ProgressBar)tabbedContentBinding.progressBar).setProgress(progress);
                    // The footer hides once the truncated percentage is exactly 100, that is once
                    // downloadedBytes reaches totalBytes.
                    if (progress == 100) {
                        ((ConstraintLayout)tabbedContentBinding.footerLayout).setVisibility(View.GONE);
                    }
                }

                return;
            }
            case 2: {
                Boolean it = (Boolean)obj;
                ViewerStreamDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // Only true shows the footer; false leaves it as it is.
                if (it) {
                    TabbedContentBinding tabbedContentBinding = fragment.binding;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    ((ConstraintLayout)tabbedContentBinding.footerLayout).setVisibility(View.VISIBLE);
                }

                return;
            }
            case 3: {
                Integer it = (Integer)obj;
                ViewerStreamDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // State 0 shows no_record and hides the footer, state 1 hides the footer and shows
                // download_cancel, and state 2 returns at once; any other value, including null,
                // skips straight to the reset below.
                if (it == null || it != 0) {
                    if (it == null || it != 1) {
                        if (it != null && it == 2) {
                            return;
                        }
                    } else {
                        TabbedContentBinding tabbedContentBinding = fragment.binding;
                        Intrinsics.checkNotNull(tabbedContentBinding);
                        ((ConstraintLayout)tabbedContentBinding.footerLayout).setVisibility(View.GONE);
                        Toast.makeText(fragment.requireContext(), R.string.download_cancel, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), R.string.no_record, Toast.LENGTH_SHORT).show();
                    TabbedContentBinding tabbedContentBinding = fragment.binding;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    ((ConstraintLayout)tabbedContentBinding.footerLayout).setVisibility(View.GONE);
                }

                // Posting 2 moves the state to the value this branch returns on, so the reset is
                // not repeated when that value arrives.
                fragment.getViewModel().downloadStateData.postValue(2);
                fragment.getViewModel().playbackData.postValue(false);
                return;
            }
            case 4: {
                Boolean it = (Boolean)obj;
                ViewerStreamDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // On true the finish work runs 100 ms later on the main looper through
                // DownloadFinishTask mode 0; false does nothing.
                if (it) {
                    (new Handler(Looper.getMainLooper())).postDelayed(new DownloadFinishTask(fragment, 0), 100L);
                }

                return;
            }
            default: {
                Boolean it = (Boolean)obj;
                ViewerStreamDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // True launches StreamDetailsLoadingCoroutine in the view lifecycle's scope, so it
                // is cancelled when the view is destroyed; false makes the setup panel's overlay
                // clickable and tinted and shows its spinner and action button.
                if (it) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new StreamDetailsLoadingCoroutine(fragment, null));
                } else {
                    TabbedContentBinding tabbedContentBinding = fragment.binding;
                    Intrinsics.checkNotNull(tabbedContentBinding);
                    LoadingPanelBinding setupPanel = (LoadingPanelBinding)tabbedContentBinding.setupPanel;
                    ((FrameLayout)setupPanel.overlay).setClickable(true);
                    ((FrameLayout)setupPanel.overlay).setBackgroundColor(Color.parseColor("#80000000"));
                    ((ProgressBar)setupPanel.progressBar).setVisibility(View.VISIBLE);
                    ((Button)setupPanel.actionButton).setVisibility(View.VISIBLE);
                }

                return;
            }
        }
    }
}
