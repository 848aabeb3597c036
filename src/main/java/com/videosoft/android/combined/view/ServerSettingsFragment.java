/*
 * Inflates fragment_server_settings and wires only the back icon, through a
 * NavigationClickListener that holds the value 12 and this fragment.
 */
package com.videosoft.android.combined.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.videosoft.android.encoder.R;

import app.encoder2.NavigationClickListener;

/** Server settings of the combined builds; its back button pops the screen. */
public final class ServerSettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false, so the fragment manager attaches the returned view to container.
        View view = inflater.inflate(R.layout.fragment_server_settings, container, false);
        view.findViewById(R.id.ic_back).setOnClickListener(new NavigationClickListener(12, this));
        return view;
    }
}
