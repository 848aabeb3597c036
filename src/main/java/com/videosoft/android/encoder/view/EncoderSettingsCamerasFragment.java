/*
 * Edits one of the RTSP sources held in the view model's active settings. FragmentObserver 0 fills
 * the address, transport and helper-camera fields from rtspSourcesLive. The transport field offers
 * TransportProtocols.protocolNames. onPause writes the fields back, republishes the sources and
 * saves.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.RTSPServer;

import app.dispatch.DateTimeSetupBinding;
import app.encoder2.BackgroundServiceFragment;
import app.encoder2.EncoderViewModel;
import app.encoder2.FragmentObserver;
import app.encoder2.NavigationClickListener;
import app.encoder2.TransportProtocols;
import app.ui.views.CamerasSettingsViews;

/**
 * One RTSP source (argument "rtspNumber", 1 to 3): address, transport and the helper-camera
 * flag. FragmentObserver 0 fills the form; leaving the screen keeps the edits.
 */
public final class EncoderSettingsCamerasFragment extends BackgroundServiceFragment {
    public DateTimeSetupBinding binding;
    public int rtspIndex;
    public ArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rtspNumber is 1-based, as sent by the rows of the IP camera list; onPause subtracts 1 to
        // index the source list.
        rtspIndex = requireArguments().getInt("rtspNumber");
        View root = inflater.inflate(R.layout.fragment_encoder_settings_cameras, container, false);
        binding = new DateTimeSetupBinding((ConstraintLayout) root, new CamerasSettingsViews(root,
                root.findViewById(R.id.rtsp_address), root.findViewById(R.id.rtsp_transport),
                root.findViewById(R.id.rtsp_mohoc), true));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(7, this));
        // The dropdown lists protocol names in their list order, which onPause relies on to turn
        // the chosen name back into an index.
        adapter = new ArrayAdapter(requireContext(), androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, TransportProtocols.protocolNames);
        ((AutoCompleteTextView) ((CamerasSettingsViews) binding.views).transportInput).setAdapter(adapter);
        // The observer fills the form from the live sources, so the fields show the current values
        // whenever the list is republished.
        getViewModel().rtspSourcesLive.observe(getViewLifecycleOwner(), new FragmentObserver(this, 0));
    }

    /** The edits are kept when the screen is left. */
    @Override
    public void onPause() {
        super.onPause();
        EncoderViewModel model = getViewModel();
        CamerasSettingsViews views = (CamerasSettingsViews) binding.views;
        // Source 1 is list element 0, and so on up to source 3 at element 2.
        RTSPServer source = model.activeSettings.getRtspSources().get(rtspIndex - 1);
        // The address is stored trimmed, even if it is empty.
        source.setAddress(((AutoCompleteTextView) views.addressInput).getText().toString().trim());
        // The transport is found by exact name. Text that matches no protocol name gives -1 and
        // keeps the old transport.
        int transport = TransportProtocols.protocolNames.indexOf(((AutoCompleteTextView) views.transportInput).getText().toString());
        if (transport >= 0) {
            source.setTransport(transport);
        }
        source.setIsmohoc(((SwitchCompat) views.ismohocSwitch).isChecked());
        // Republishing the same list notifies observers, including this screen's own
        // FragmentObserver.
        model.rtspSourcesLive.setValue(model.activeSettings.getRtspSources());
        model.saveSettings(false);
    }
}
