/*
 * Builds the viewer's main screen and hosts the groups list inside it. onCreateView binds the
 * root, the toolbar, the loading overlay and the child container. onViewCreated wires the toolbar
 * icons and the overlay's cancel button to ViewerMainClickListener kinds, and the settings icon
 * navigates to the server settings. It also registers a back-press callback and a connection
 * observer on the view lifecycle. Finally it adds ViewerAllStreamsFragment into child_container
 * when that container does not hold it yet.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;

import app.dispatch.DateTimeSetupBinding;
import app.encoder2.FragmentBackCallback;
import app.encoder2.FragmentObserver;
import app.ui.binding.SettingsToolbarBinding;
import app.viewer.ViewerBaseFragment;
import app.viewer.ViewerMainClickListener;

/**
 * The streams screen: header with log out, back and filter, the loading overlay, and the groups
 * list as the child fragment tagged "childFragment".
 */
public final class ViewerMainFragment extends ViewerBaseFragment {
    public DateTimeSetupBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer_main, container, false);
        // The overlay's three views are cast to FrameLayout, ProgressBar and Button, so the layout
        // must use those types or inflation-time binding throws ClassCastException.
        this.binding = new DateTimeSetupBinding((ConstraintLayout) view,
                SettingsToolbarBinding.bind(view.findViewById(R.id.viewer_toolbar)),
                new panels.LoadingOverlayBinding((FrameLayout) view.findViewById(R.id.loading_overlay),
                        (ProgressBar) view.findViewById(R.id.loading_progress),
                        (Button) view.findViewById(R.id.loading_cancel)),
                view.findViewById(R.id.child_container));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) this.binding.toolbar.resetIcon).setOnClickListener(new ViewerMainClickListener(this, 0));
        ((ImageView) this.binding.toolbar.backIcon).setOnClickListener(new ViewerMainClickListener(this, 1));
        ((ImageView) this.binding.toolbar.filterIcon).setOnClickListener(new ViewerMainClickListener(this, 2));
        ((ImageView) this.binding.toolbar.settingsIcon).setOnClickListener(v -> FragmentKt.findNavController(this).navigate(R.id.ViewerSettingsServerFragment));
        // Shares kind 0 with the reset icon, so cancelling the overlay does the same as tapping
        // reset.
        this.binding.setupPanel.cancelButton.setOnClickListener(new ViewerMainClickListener(this, 0));
        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed and each new view adds only its own.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new FragmentBackCallback(this, 2));
        getViewModel().connectedData.observe(getViewLifecycleOwner(), new FragmentObserver(this, 3));
        // After recreation the child fragment manager restores the tagged fragment by itself;
        // checking the tag first keeps a second ViewerAllStreamsFragment from being stacked on
        // top.
        if (getChildFragmentManager().findFragmentByTag("childFragment") == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_container, new ViewerAllStreamsFragment(), "childFragment")
                    .commit();
        }
    }
}
