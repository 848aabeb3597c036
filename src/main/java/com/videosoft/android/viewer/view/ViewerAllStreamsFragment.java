/*
 * Shows the encoder groups as a vertical list. onCreateView inflates the layout and wraps its
 * root, the groups RecyclerView and the loading ProgressBar in an AllStreamsBinding. onViewCreated
 * then builds the adapter around an AllStreamsLambda bound to this fragment and registers observer
 * kind 2 on the view model's group list, so list updates reach the fragment only while its view
 * exists.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.encoder.R;

import app.dispatch.AllStreamsBinding;
import app.encoder2.FragmentObserver;
import app.viewer.AllStreamsLambda;
import app.viewer.ViewerBaseFragment;
import app.viewer.ui.FepuGroupAdapter;

/**
 * The groups of encoders with their streams, filled from the view model's group list.
 */
public final class ViewerAllStreamsFragment extends ViewerBaseFragment {
    public AllStreamsBinding binding;
    public FepuGroupAdapter groupsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer_all_streams, container, false);
        this.binding = new AllStreamsBinding((ConstraintLayout) view,
                (RecyclerView) view.findViewById(R.id.groups_recycler),
                (ProgressBar) view.findViewById(R.id.groups_loading));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.groupsAdapter = new FepuGroupAdapter(new AllStreamsLambda(this));
        // Without a layout manager the RecyclerView lays out no rows at all.
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.binding.recyclerView.setAdapter(this.groupsAdapter);
        // The observer is tied to the view's lifecycle, not the fragment's, so it is dropped in
        // onDestroyView and a recreated view does not get a second one.
        getViewModel().groupsData.observe(getViewLifecycleOwner(), new FragmentObserver(this, 2));
    }
}
