/*
 * Manages the server list and the default server for whichever activity hosts it. onViewCreated
 * builds a RecyclerView of servers whose taps go through ServerSettingsCallback kind 0. It then
 * picks the view model by host type. The viewer host uses observer kinds 0 and 1 with the
 * auto-connect switch hidden. The encoder host uses kinds 2 and 3, with the switch bound to its
 * autoConnect setting. Each branch also adds its own back callback.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import app.encoder2.CheckedChangeListener;
import app.encoder2.EncoderViewModel;
import app.setup.SetupPanelBinding;
import app.ui.FragmentHost;
import app.viewer.ServerListObserver;
import app.viewer.ServerSettingsCallback;
import app.viewer.SettingsBackCallback;
import app.viewer.ViewerViewModel;
import app.viewer.ui.ViewerListAdapter;

/**
 * The server list and the default server. Shared by both sides: hosted by MainActivityViewer it
 * works on the viewer's model (kinds 0/1), by MainActivityEncoder on the encoder's (kinds 2/3,
 * with the auto-connect switch).
 */
public final class ViewerSettingsServerFragment extends FragmentHost {
    public SetupPanelBinding binding;
    public ArrayList serverList = new ArrayList();
    public ArrayAdapter spinnerAdapter;
    public ViewerListAdapter recyclerAdapter;

    // A tapped row becomes the spinner's selection, which the selection listener stores.
    public static void onItemSelected(ViewerSettingsServerFragment fragment, int position) {
        ((Spinner) fragment.binding.spinner).setSelection(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer_settings_server, container, false);
        this.binding = new SetupPanelBinding((ConstraintLayout) view,
                view.findViewById(R.id.server_spinner),
                (RecyclerView) view.findViewById(R.id.server_recycler),
                view.findViewById(R.id.auto_connect));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched once and reused, so every observer and back callback below ends together with
        // the same view lifecycle.
        LifecycleOwner owner = getViewLifecycleOwner();
        this.recyclerAdapter = new ViewerListAdapter((Function1) new ServerSettingsCallback(this, 0));
        RecyclerView recycler = (RecyclerView) this.binding.serverRecycler;
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(this.recyclerAdapter);
        View autoConnect = (View) this.binding.autoConnect;
        // The host decides the model. Any host other than MainActivityViewer must be
        // MainActivityEncoder, or the cast in the else branch throws ClassCastException.
        if (requireActivity() instanceof MainActivityViewer) {
            ViewerViewModel model = ((MainActivityViewer) requireActivity()).viewModel();
            // GONE removes the switch from layout as well as from sight, so the viewer's screen
            // closes the gap.
            autoConnect.setVisibility(View.GONE);
            model.serversLive.observe(owner, new ServerListObserver(this, 0));
            model.selectedIndex.observe(owner, new ServerListObserver(this, 1));
            // The back callback is owner-scoped, so it is removed with the view; kind 0 here and
            // kind 1 in the encoder branch keep the two hosts' back handling apart.
            requireActivity().getOnBackPressedDispatcher().addCallback(owner, new SettingsBackCallback(this, 0));
        } else {
            EncoderViewModel model = ((MainActivityEncoder) requireActivity()).viewModel();
            ((CompoundButton) autoConnect).setChecked(model.activeSettings.getAutoConnect());
            ((CompoundButton) autoConnect).setOnCheckedChangeListener(new CheckedChangeListener(2, this));
            model.serversLive.observe(owner, new ServerListObserver(this, 2));
            model.defaultServerLive.observe(owner, new ServerListObserver(this, 3));
            requireActivity().getOnBackPressedDispatcher().addCallback(owner, new SettingsBackCallback(this, 1));
        }
    }
}
