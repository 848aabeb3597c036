/*
 * Inflates the viewer's start layout and gives its continue view a NavigationClickListener with
 * code 9, which moves navigation on. No state is kept, and the listener is set in onViewCreated
 * because the layout exists only from then on.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.videosoft.android.encoder.R;

import app.encoder2.NavigationClickListener;
import app.viewer.ViewerBaseFragment;

/**
 * Start screen of the viewer graph; its only action leads on to the login screen.
 */
public final class PinFragment extends ViewerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewer_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pin_continue).setOnClickListener(new NavigationClickListener(9, this));
    }
}
