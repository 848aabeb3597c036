/*
 * Shows the selected event's fields and wires its actions. onCreateView inflates the layout and
 * looks up each view once into a Binding. onViewCreated attaches EventDetailsClickListener kinds 0
 * to 4 to the toolbar, overlay and action buttons. It registers two EventDetailsObserver kinds on
 * the view model: kind 0 on the connection state and kind 1 on the selected event. Both observers
 * are active only while the view lifecycle is.
 */
package com.videosoft.android.viewer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.videosoft.android.encoder.R;

import app.viewer.EventDetailsClickListener;
import app.viewer.EventDetailsObserver;
import app.viewer.ViewerBaseFragment;

/** One event's fields, with play, download and delete. */
public final class ViewerEventDetailsFragment extends ViewerBaseFragment {
    public Binding binding;

    /** The loading overlay; the observer and the hiding coroutine read its views under two sets of names. */
    public static final class LoadingPanel {
        public final View container;
        public final View progressBar;
        public final View progress;
        public final View actionButton;
        public final View cancel;

        /**
         * Takes three views but fills five fields: progress aliases progressBar and cancel aliases
         * actionButton, so both names of each pair always point to the same widget.
         */
        LoadingPanel(View container, View progressBar, View actionButton) {
            this.container = container;
            this.progressBar = this.progress = progressBar;
            this.actionButton = this.cancel = actionButton;
        }
    }

    /**
     * Holds the layout's views, each looked up once by id. findViewById returns null for an id
     * that is missing from the layout, so a field can end up null without anything failing here.
     */
    public static final class Binding {
        public final View root;
        public final LoadingPanel loadingOverlay;
        public final LoadingPanel loading;
        public final TextView timeText;
        public final ImageView typeIcon;
        public final View cameraLabel;
        public final View cameraRow;
        public final TextView descriptionText;
        public final TextView idText;
        public final TextView statusText;
        public final TextView dstText;
        public final TextView durationText;
        public final TextView preAlarmText;
        public final TextView inputText;
        public final TextView cameraText;
        public final TextView alarmDataText;
        public final TextView sourceText;
        public final TextView onvifText;
        public final TextView thumbnailText;

        Binding(View v) {
            root = v;
            // A single LoadingPanel is shared: loadingOverlay and loading are the same object, so
            // code using either name sees the same views.
            loadingOverlay = loading = new LoadingPanel(v.findViewById(R.id.loadingOverlay), v.findViewById(R.id.loadingProgress),
                    v.findViewById(R.id.loadingCancel));
            // Plain assignments from findViewById; each target field's declared type decides the
            // generic return type, so a wrong view type only fails with a ClassCastException here.
            timeText = v.findViewById(R.id.timeText);
            typeIcon = v.findViewById(R.id.typeIcon);
            cameraLabel = v.findViewById(R.id.cameraLabel);
            cameraRow = v.findViewById(R.id.cameraRow);
            descriptionText = v.findViewById(R.id.descriptionText);
            idText = v.findViewById(R.id.idText);
            statusText = v.findViewById(R.id.statusText);
            dstText = v.findViewById(R.id.dstText);
            durationText = v.findViewById(R.id.durationText);
            preAlarmText = v.findViewById(R.id.preAlarmText);
            inputText = v.findViewById(R.id.inputText);
            cameraText = v.findViewById(R.id.cameraText);
            alarmDataText = v.findViewById(R.id.alarmDataText);
            sourceText = v.findViewById(R.id.sourceText);
            onvifText = v.findViewById(R.id.onvifText);
            thumbnailText = v.findViewById(R.id.thumbnailText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_event_details, container, false);
        binding = new Binding(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The reset icon shares kind 0 with the overlay's cancel button below, so both run the
        // same action.
        view.findViewById(R.id.ic_reset).setOnClickListener(new EventDetailsClickListener(this, 0));
        view.findViewById(R.id.ic_back).setOnClickListener(new EventDetailsClickListener(this, 1));
        view.findViewById(R.id.loadingCancel).setOnClickListener(new EventDetailsClickListener(this, 0));
        // Kinds 2, 3 and 4 belong to play, download and delete; the kind number is the only thing
        // that tells the listeners apart.
        view.findViewById(R.id.eventPlay).setOnClickListener(new EventDetailsClickListener(this, 2));
        view.findViewById(R.id.eventDownload).setOnClickListener(new EventDetailsClickListener(this, 3));
        view.findViewById(R.id.eventDelete).setOnClickListener(new EventDetailsClickListener(this, 4));
        // Both observers use the view lifecycle owner, so they stop in onDestroyView and a new
        // view registers fresh ones.
        getViewModel().connectedData.observe(getViewLifecycleOwner(), new EventDetailsObserver(this, 0));
        getViewModel().selectedEventData.observe(getViewLifecycleOwner(), new EventDetailsObserver(this, 1));
    }
}
