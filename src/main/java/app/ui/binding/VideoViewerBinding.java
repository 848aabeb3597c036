/*
 * Inflates fragment_video_viewer and looks up each of its views once, keeping them in final fields
 * for the fragment to use. The constructor is private and reads every id from the inflated view,
 * so inflate() is the only way to build one. Three pairs of fields hold the same view object, so
 * the two names of a pair always refer to one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videosoft.android.encoder.R;

/** Binding of fragment_video_viewer; callers read some views under two names. */
public final class VideoViewerBinding {
    /**
     * Cast from the inflated view, so a layout whose root is not a FrameLayout throws
     * ClassCastException.
     */
    public final FrameLayout root;
    /**
     * Each lookup gives null when the layout has no view with that id.
     */
    public final FrameLayout pnlFlash;
    public final FrameLayout playerContainer;
    /**
     * Same object as playerContainer, set in the constructor.
     */
    public final FrameLayout surfaceContainer;
    public final ImageView muteIcon;
    /**
     * Same ImageView as muteIcon.
     */
    public final ImageView muteButton;
    public final ImageView volumeButton;
    /**
     * Same ImageView as volumeButton.
     */
    public final ImageView secondMuteButton;
    public final TextView resolutionText;
    public final TextView unsupportedText;
    public final TextView statusText;
    public final TextView kbpsText;
    public final TextView fpsText;
    public final TextView infoText;
    public final ImageView streamIcon;
    public final LinearLayout ptzLayout;
    public final LinearLayout ptzLayoutFullscreen;
    public final ImageView ptzTimerIcon;
    public final ImageView ptzTimerIconSecondary;
    public final LinearLayout ptzControlsPrimary;
    public final LinearLayout ptzControlsSecondary;
    public final LinearLayout controlsLayout;
    public final LinearLayout fullscreenControls;
    public final LinearLayout playbackControls;
    public final Button rewindButton;
    public final Button playButton;
    public final Button forwardButton;
    public final Button liveButton;
    public final Button dateButton;
    public final Button snapshotButton;
    public final Button cameraButton;
    public final Button profileButton;
    public final Button presetsButton;
    public final Button fullscreenButton;
    public final Button exitFullscreenButton;
    public final Button detailsButton;
    public final Button settingsButton;
    public final Button detailsButtonFullscreen;
    public final Button settingsButtonFullscreen;
    public final Button zoomInButton;
    public final Button zoomOutButton;
    /**
     * This secondary zoom pair is read from its own ids, unlike the aliased fields above.
     */
    public final Button zoomInButtonSecondary;
    public final Button zoomOutButtonSecondary;

    /**
     * Lookups start from view, so only its own subtree is searched.
     */
    private VideoViewerBinding(View view) {
        root = (FrameLayout) view;
        pnlFlash = view.findViewById(R.id.pnlFlash);
        playerContainer = view.findViewById(R.id.playerContainer);
        // Assigned from playerContainer rather than looked up, so it is null exactly when
        // playerContainer is.
        surfaceContainer = playerContainer;
        muteIcon = view.findViewById(R.id.muteIcon);
        // Reuses muteIcon; a null muteIcon leaves both fields null.
        muteButton = muteIcon;
        volumeButton = view.findViewById(R.id.volumeButton);
        // Reuses volumeButton the same way.
        secondMuteButton = volumeButton;
        resolutionText = view.findViewById(R.id.resolutionText);
        unsupportedText = view.findViewById(R.id.unsupportedText);
        statusText = view.findViewById(R.id.statusText);
        kbpsText = view.findViewById(R.id.kbpsText);
        fpsText = view.findViewById(R.id.fpsText);
        infoText = view.findViewById(R.id.infoText);
        streamIcon = view.findViewById(R.id.streamIcon);
        ptzLayout = view.findViewById(R.id.ptzLayout);
        ptzLayoutFullscreen = view.findViewById(R.id.ptzLayoutFullscreen);
        ptzTimerIcon = view.findViewById(R.id.ptzTimerIcon);
        // The two timer icons are distinct views read from separate ids.
        ptzTimerIconSecondary = view.findViewById(R.id.ptzTimerIconSecondary);
        ptzControlsPrimary = view.findViewById(R.id.ptzControlsPrimary);
        ptzControlsSecondary = view.findViewById(R.id.ptzControlsSecondary);
        controlsLayout = view.findViewById(R.id.controlsLayout);
        fullscreenControls = view.findViewById(R.id.fullscreenControls);
        playbackControls = view.findViewById(R.id.playbackControls);
        rewindButton = view.findViewById(R.id.rewindButton);
        playButton = view.findViewById(R.id.playButton);
        forwardButton = view.findViewById(R.id.forwardButton);
        liveButton = view.findViewById(R.id.liveButton);
        dateButton = view.findViewById(R.id.dateButton);
        snapshotButton = view.findViewById(R.id.snapshotButton);
        cameraButton = view.findViewById(R.id.cameraButton);
        profileButton = view.findViewById(R.id.profileButton);
        presetsButton = view.findViewById(R.id.presetsButton);
        fullscreenButton = view.findViewById(R.id.fullscreenButton);
        exitFullscreenButton = view.findViewById(R.id.exitFullscreenButton);
        detailsButton = view.findViewById(R.id.detailsButton);
        settingsButton = view.findViewById(R.id.settingsButton);
        detailsButtonFullscreen = view.findViewById(R.id.detailsButtonFullscreen);
        settingsButtonFullscreen = view.findViewById(R.id.settingsButtonFullscreen);
        zoomInButton = view.findViewById(R.id.zoomInButton);
        zoomOutButton = view.findViewById(R.id.zoomOutButton);
        zoomInButtonSecondary = view.findViewById(R.id.zoomInButtonSecondary);
        zoomOutButtonSecondary = view.findViewById(R.id.zoomOutButtonSecondary);
    }

    /**
     * attach and parent go straight to LayoutInflater.inflate. With attach false, the returned
     * view is the layout's own root, which the constructor casts, and a given parent only supplies
     * layout params.
     */
    public static VideoViewerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new VideoViewerBinding(inflater.inflate(R.layout.fragment_video_viewer, parent, attach));
    }
}
