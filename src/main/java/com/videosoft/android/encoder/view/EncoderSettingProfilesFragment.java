/*
 * Lists the coding profiles and lets the user pick the active one. Two ProfileListObserver
 * instances, tied to the view lifecycle, watch profilesLive and profileIndexLive to refresh the
 * list and dropdown. Picking a dropdown item writes the choice to the preferences, to both
 * settings objects and to profileIndexLive, then saves.
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.encoder.R;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.EncoderViewModel;
import app.encoder2.LambdaAdapter;
import app.encoder2.NavigationClickListener;
import app.encoder2.ProfileListObserver;
import app.ui.panels.CodingProfilesBinding;
import app.viewer.ui.ViewerListAdapter;

/**
 * The coding profiles. The dropdown picks the profile the next stream uses; a row opens the
 * profile's edit screen (LambdaAdapter 0).
 */
public final class EncoderSettingProfilesFragment extends BackgroundServiceFragment {
    public CodingProfilesBinding binding;
    public ViewerListAdapter profileRVAdapter;
    public ArrayAdapter arrad;

    public EncoderViewModel viewModel() {
        return getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_encoder_settings_profiles, container, false);
        // Wraps the dropdown and the list so both observers and the click listener reach them
        // through one object.
        binding = new CodingProfilesBinding(root, (AutoCompleteTextView) root.findViewById(R.id.profile_dropdown),
                (RecyclerView) root.findViewById(R.id.profile_list));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(2, this));
        profileRVAdapter = new ViewerListAdapter(new LambdaAdapter(0, this));
        // The list gets its layout manager before its adapter, and both are in place before the
        // observers can push data.
        binding.profileList.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.profileList.setAdapter(profileRVAdapter);
        // Observer 0 follows the profile list and observer 1 follows the selected index. Using the
        // view lifecycle owner detaches them when the view is destroyed.
        viewModel().profilesLive.observe(getViewLifecycleOwner(), new ProfileListObserver(this, 0));
        viewModel().profileIndexLive.observe(getViewLifecycleOwner(), new ProfileListObserver(this, 1));
        // The dropdown position is used directly as the profile index, so the dropdown must list
        // profiles in getProfiles() order.
        binding.profileDropdown.setOnItemClickListener((parent, item, position, id) -> {
            EncoderViewModel model = viewModel();
            // The choice is kept in four places: the target-profile preference,
            // settings.curProfile, activeSettings' default profile by title, and profileIndexLive.
            // Two profiles with the same title give the same default-profile value.
            model.getPreferences().saveTargetProfile(position);
            model.settings.setCurProfile(position);
            model.activeSettings.setDefaultProfile(model.activeSettings.getProfiles().get(position).getTitle());
            model.profileIndexLive.setValue(position);
            // Persists the settings after all four are updated.
            model.saveSettings(false);
        });
    }
}
