/*
 * Inflates fragment_combine and gives each of its two buttons a LaunchActivityClickListener that
 * holds this fragment and a kind number.
 */
package com.videosoft.android.combined.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.videosoft.android.encoder.R;

import app.ui.LaunchActivityClickListener;

/** Two buttons: the encoder (kind 0) and the viewer (kind 1). */
public final class CombineFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_combine, container, false);
        view.findViewById(R.id.btn_encoder).setOnClickListener(new LaunchActivityClickListener(this, 0));
        view.findViewById(R.id.btn_viewer).setOnClickListener(new LaunchActivityClickListener(this, 1));
        // The view is inflated with attachToRoot false, so the fragment manager adds it to
        // container itself.
        return view;
    }
}
