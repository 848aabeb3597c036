/*
 * Lists the three RTSP sources. IpCameraClickListener handles the back button (0) and the three
 * rows (1 to 3).
 */
package com.videosoft.android.encoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.videosoft.android.encoder.R;

import app.encoder2.BackgroundServiceFragment;
import app.encoder2.IpCameraClickListener;

/** The three RTSP camera sources; a row opens that source (rtsp_more, "rtspNumber"). */
public final class EncoderSettingsIPCameraFragment extends BackgroundServiceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encoder_settings_ip_cameras, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same listener class serves back and the rows; its second argument selects the
        // action.
        view.findViewById(R.id.ic_back).setOnClickListener(new IpCameraClickListener(this, 0));
        view.findViewById(R.id.rtsp1).setOnClickListener(new IpCameraClickListener(this, 1));
        view.findViewById(R.id.rtsp2).setOnClickListener(new IpCameraClickListener(this, 2));
        view.findViewById(R.id.rtsp3).setOnClickListener(new IpCameraClickListener(this, 3));
    }
}
