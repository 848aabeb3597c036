/*
 * Shows a list of video streams as rows with a name and a status icon. onCreateViewHolder inflates
 * each row and wraps its views in a StreamViewHolder; onBindViewHolder sets the name, picks the
 * icon from the shared online value and attaches a click listener carrying this adapter and the
 * position.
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

import app.ui.binding.IconLabelBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.VideoStream;

import java.util.ArrayList;

public final class StreamAdapter extends Adapter {
    /**
     * One status for every row: 0 shows the offline icon and any other value the online one; rows
     * already bound keep their old icon until they are bound again.
     */
    public int online;
    public final kotlin.jvm.functions.Function2 onStreamClick;
    public final ArrayList streams;

    public StreamAdapter(ProfileSelectHandler onStreamClick) {
        this.onStreamClick = onStreamClick;
        this.streams = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.streams.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        (((StreamViewHolder)holder).binding).label.setText(((VideoStream) streams.get(position)).getStreamname());
        if (this.online == 0)
            (((StreamViewHolder)holder).binding).icon.setImageResource(R.drawable.ic_stream_offline);
        else {
            (((StreamViewHolder)holder).binding).icon.setImageResource(R.drawable.ic_stream_online);
        }
        // Mode 1 listener, with the position fixed at bind time.
        ItemClickListener itemClickListener = new ItemClickListener(this, position, 1);
        (((StreamViewHolder)holder).binding.rootLayout).setOnClickListener(itemClickListener);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_list_stream_cell, parent, false);
        // i tracks the id being looked up so the exception below names the first missing view; the
        // inflated root must itself be a ConstraintLayout.
        int i = R.id.icon_online;
        ImageView iconOnline = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.icon_online);
        if (iconOnline != null) {
            i = R.id.stream_tv;
            TextView streamTv = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(view, R.id.stream_tv);
            if (streamTv != null) {
                ConstraintLayout constraintLayout = (ConstraintLayout)view;
                IconLabelBinding binding = new IconLabelBinding(constraintLayout, iconOnline, streamTv);
                return new StreamViewHolder(binding);
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


}
