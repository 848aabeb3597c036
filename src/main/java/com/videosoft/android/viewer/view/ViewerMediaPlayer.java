/*
 * Plays one recording in a VideoView. onCreateView binds the root and the VideoView. onViewCreated
 * sets the prepared listener and then the file URI taken from the fragment arguments.
 */
package com.videosoft.android.viewer.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.videosoft.android.encoder.R;

import app.font.ContentHolder;
import app.viewer.VideoPreparedListener;
import app.viewer.ViewerBaseFragment;

/** Plays a downloaded recording in the app; the argument "path" names the file. */
public final class ViewerMediaPlayer extends ViewerBaseFragment {
    public ContentHolder binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_media_player, container, false);
        binding = new ContentHolder((ConstraintLayout) v, (VideoView) v.findViewById(R.id.videoView));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoView videoView = view.findViewById(R.id.videoView);
        // The listener is set before the URI, since setting the URI starts preparing the video and
        // the callback must already be in place.
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        String path = getArguments() != null ? getArguments().getString("path") : null;
        // With no arguments or no "path" entry, no URI is set and the view stays empty.
        if (path != null) {
            videoView.setVideoURI(Uri.parse(path));
        }
    }
}
