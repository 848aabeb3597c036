/*
 * Binds a list of event records to rows of the item_event_list layout for a RecyclerView.
 * onCreateViewHolder inflates a row, looks up each required child view and wraps them in a
 * FormBinding held by an EventItemHolder. onBindViewHolder fills that binding from the event at
 * the row's position and attaches click listeners that carry this adapter and the position. The
 * three constructor callbacks are kept as fields for later calls, and the events list is the only
 * data source, read on every bind.
 */
package app.viewer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.viewer.EventItemSelectAction;
import app.viewer.RecordingCallback;
import app.ui.binding.FormBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FepuEvent;

import java.util.ArrayList;

/**
 * Lists events, each with time, name, type icon and two action icons. A date header shows on row 0
 * and on any row whose getTime().withTimeAtStartOfDay().getMillis() differs from the row above's.
 */
public final class EventListAdapter extends Adapter {
    /**
     * Backing list for all rows; it starts empty and nothing in this class adds to it, so
     * getItemCount returns 0 until other code fills it with FepuEvent objects.
     */
    public final ArrayList events;
    public final kotlin.jvm.functions.Function1 onEventPlay;
    public final kotlin.jvm.functions.Function3 onEventDownload;
    public final kotlin.jvm.functions.Function1 onEventClick;

    /**
     * Each callback is stored unchanged under the generic Kotlin function type of its field, and
     * the event list starts empty.
     */
    public EventListAdapter(EventItemSelectAction onEventClick, RecordingCallback onEventDownload, EventItemSelectAction onEventPlay) {
        this.onEventClick = onEventClick;
        this.onEventDownload = onEventDownload;
        this.onEventPlay = onEventPlay;
        this.events = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        return this.events.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // Fetched once for the camera check further down; the other reads below go back to the
        // list at the same position and get the same element.
        FepuEvent fepuEvent = (FepuEvent)this.events.get(position);
        FormBinding binding = ((EventItemHolder)holder).binding;
        int type_drawable = R.drawable.ic_alarmbell;
        // Row 0 always shows the header, and a later row when its day differs from the row above.
        if (position == 0) {
            ((ConstraintLayout)binding.firstDropdown).setVisibility(View.VISIBLE);
            // The pattern gives a two-digit day and month and a four-digit year separated by
            // slashes, the same header text as in the day-change branch.
            String str = ((FepuEvent)this.events.get(position)).getTime().toString("dd/MM/yyyy");
            (binding.titleText).setText(str);
        } else if (((FepuEvent)this.events.get(position - 1)).getTime().withTimeAtStartOfDay().getMillis() != ((FepuEvent)this.events.get(position)).getTime().withTimeAtStartOfDay().getMillis()) {
            ((ConstraintLayout)binding.firstDropdown).setVisibility(View.VISIBLE);
            String str = ((FepuEvent)this.events.get(position)).getTime().toString("dd/MM/yyyy");
            (binding.titleText).setText(str);
        } else {
            ((ConstraintLayout)binding.firstDropdown).setVisibility(View.GONE);
        }

        (binding.submitButton).setText(((FepuEvent)this.events.get(position)).getTime().toString("HH:mm:ss"));

        String fepuEventName = ((FepuEvent)this.events.get(position)).getEvent();
        ((TextView)binding.containerLayout).setText(fepuEventName);

        // icon by the ordinal of the event type; anything else keeps the alarm bell
        switch (((FepuEvent)this.events.get(position)).getType().ordinal()) {
            // Ordinal 1 maps to the network globe, 2 to system, 3 to video and 4 to unknown; the
            // mapping follows the enum's declaration order, so reordering that enum changes which
            // icon each type gets.
            case 1: {
                type_drawable = R.drawable.ic_networkglobe;
                break;
            }
            case 2: {
                type_drawable = R.drawable.ic_system;
                break;
            }
            case 3: {
                type_drawable = R.drawable.ic_video;
                break;
            }
            case 4: {
                type_drawable = R.drawable.ic_unknown;
                break;
            }

        }
        ((ImageView)binding.secondDropdown).setImageResource(type_drawable);
        // Mode 0 listener on the primaryButton layout; every listener gets this adapter and the
        // position as it was at bind time.
        var eventClickListener = new EventClickListener(this, position, 0);
        ((ConstraintLayout)binding.primaryButton).setOnClickListener(eventClickListener);
        // For camera "0" both icons are INVISIBLE, which keeps their space so rows stay
        // aligned. Any other camera shows them.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(fepuEvent.getCamera(), "0")) {
            ((ImageView)binding.secondInput).setVisibility(View.VISIBLE);
            ((ImageView)binding.firstInput).setVisibility(View.VISIBLE);
            // Mode 1 listener is attached only in the branch where the camera is not "0".
            var eventClickListener2 = new EventClickListener(this, position, 1);
            ((ImageView)binding.secondInput).setOnClickListener(eventClickListener2);
        } else {
            ((ImageView)binding.secondInput).setVisibility(View.INVISIBLE);
            ((ImageView)binding.firstInput).setVisibility(View.INVISIBLE);
        }

        // Mode 2 listener goes on firstInput for every row, whatever the camera value.
        var eventClickListener3 = new EventClickListener(this, position, 2);
        ((ImageView)binding.firstInput).setOnClickListener(eventClickListener3);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent only supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_list, parent, false);
        // i always holds the id currently being looked up, so when a lookup returns null the
        // exception below names that view; a layout without ivPlay, for example, fails with the
        // ivPlay resource name.
        int i = R.id.dateText;
        TextView dateText = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.dateText);
        if (dateText != null) {
            i = R.id.dividerDate;
            ConstraintLayout constraintLayout = (ConstraintLayout)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.dividerDate);
            if (constraintLayout != null) {
                i = R.id.ivDownload;
                ImageView ivDownload = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.ivDownload);
                if (ivDownload != null) {
                    i = R.id.ivPlay;
                    ImageView ivPlay = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.ivPlay);
                    if (ivPlay != null) {
                        i = R.id.ivType;
                        ImageView ivType = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.ivType);
                        if (ivType != null) {
                            i = R.id.mainContent;
                            ConstraintLayout mainContent = (ConstraintLayout)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.mainContent);
                            if (mainContent != null) {
                                i = R.id.tvEvent;
                                TextView tvEvent = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.tvEvent);
                                if (tvEvent != null) {
                                    i = R.id.tvTime;
                                    TextView tvTime = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.tvTime);
                                    if (tvTime != null) {
                                        // Reached only when every lookup above found its view; the
                                        // inflated root itself is cast to ConstraintLayout.
                                        FormBinding binding = new FormBinding((ConstraintLayout)view, dateText, constraintLayout, ivDownload, ivPlay, ivType, tvEvent, tvTime);
                                        return new EventItemHolder(binding);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message, and
        // the thrown exception stops view creation.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
