/*
 * Shows a stream's details in three tabs with a download footer. onCreateView binds the tabs, the
 * footer's cancel button and progress bar, and a loading overlay. onViewCreated wires the click
 * listeners and adds the tabs while keeping selectedTab. It posts a DownloadFinishTask to the main
 * looper. It observes six view-model values with StreamDetailsObserver kinds 0 to 5.
 * buildDestinationName picks a free file name for a download.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.videosoft.android.encoder.R;

import java.io.File;

import app.ui.binding.LoadingPanelBinding;
import app.ui.binding.TabbedContentBinding;
import app.viewer.DownloadFinishTask;
import app.viewer.StreamDetailsClickListener;
import app.viewer.StreamDetailsObserver;
import app.viewer.StreamDetailsTabListener;
import app.viewer.ViewerBaseFragment;

/** The stream's recordings, events and map in tabs over detailsFrame, with the download footer. */
public final class ViewerStreamDetailsFragment extends ViewerBaseFragment {
    public TabbedContentBinding binding;
    public int selectedTab;
    public long downloadSize;

    /** A name for filePath in recDir/fepuName that is not taken yet: "name.mp4", then "name(1).mp4", ... */
    public static String buildDestinationName(String recDir, String fepuName, String filePath) {
        // Only the directory recDir/fepuName is checked. It need not exist: exists() is then false
        // for every name, so the first candidate is kept.
        File dir = new File(recDir + "/" + fepuName);
        String name = filePath;
        // dot > 0 treats a name whose only dot is the first character as having no extension: for
        // ".mp4" the dot is at 0, so base is ".mp4", ext is "" and a clash gives ".mp4(1)".
        int dot = filePath.lastIndexOf('.');
        String base = dot > 0 ? filePath.substring(0, dot) : filePath;
        String ext = dot > 0 ? filePath.substring(dot) : "";
        // Example: with clip.mp4 and clip(1).mp4 present, the loop tries clip.mp4, then
        // clip(1).mp4, and returns clip(2).mp4. Each candidate is rebuilt from base, so suffixes
        // never pile up.
        for (int i = 1; new File(dir, name).exists(); i++) {
            name = base + "(" + i + ")" + ext;
        }
        return name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_stream_details, container, false);
        LoadingPanelBinding panel = new LoadingPanelBinding((FrameLayout) v.findViewById(R.id.loadingOverlay),
                (ProgressBar) v.findViewById(R.id.loadingProgress), v.findViewById(R.id.loadingCancel));
        binding = new TabbedContentBinding((ConstraintLayout) v, (TabLayout) v.findViewById(R.id.tabLayout), null,
                (MaterialButton) v.findViewById(R.id.cancelDownload), (ProgressBar) v.findViewById(R.id.downloadProgress),
                (ConstraintLayout) v.findViewById(R.id.downloadFooter), panel);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_reset).setOnClickListener(new StreamDetailsClickListener(this, 0));
        binding.actionButton.setOnClickListener(new StreamDetailsClickListener(this, 1));
        view.findViewById(R.id.loadingCancel).setOnClickListener(new StreamDetailsClickListener(this, 0));
        view.findViewById(R.id.ic_back).setOnClickListener(new StreamDetailsClickListener(this, 2));
        TabLayout tabs = (TabLayout) binding.tabLayout;
        // Adding the first tab to an empty TabLayout selects it and calls the listener, which is
        // attached before the tabs. The saved value is put back afterwards, replacing whatever
        // those calls wrote.
        int saved = selectedTab;
        tabs.addOnTabSelectedListener(new StreamDetailsTabListener(this));
        tabs.addTab(tabs.newTab().setText(R.string.tab_recordings).setId(0));
        tabs.addTab(tabs.newTab().setText(R.string.tab_events).setId(1));
        tabs.addTab(tabs.newTab().setText(R.string.tab_map).setId(2));
        selectedTab = saved;
        // Posting defers the task until onViewCreated has returned and the current main-thread
        // message is finished.
        new Handler(Looper.getMainLooper()).post(new DownloadFinishTask(this, 1));
        // All six observers use the view lifecycle owner, so they end with the view and a
        // recreated view registers its own set.
        getViewModel().downloadSizeData.observe(getViewLifecycleOwner(), new StreamDetailsObserver(this, 0));
        getViewModel().downloadedBytesData.observe(getViewLifecycleOwner(), new StreamDetailsObserver(this, 1));
        getViewModel().downloadRunning.observe(getViewLifecycleOwner(), new StreamDetailsObserver(this, 2));
        getViewModel().downloadStateData.observe(getViewLifecycleOwner(), new StreamDetailsObserver(this, 3));
        getViewModel().recordingActiveData.observe(getViewLifecycleOwner(), new StreamDetailsObserver(this, 4));
        getViewModel().connectedData.observe(getViewLifecycleOwner(), new StreamDetailsObserver(this, 5));
    }
}
