/*
 * Shows one row per gateway, each with an online icon, a title and a nested list of its video
 * streams that opens and closes on tap. updateItems replaces the gateway list and collapses every
 * row. onBindViewHolder then builds or reuses one StreamAdapter per position and feeds it that
 * gateway's streams and connection value. The expanded flags, the child adapters and the selection
 * filter from the shared ViewerViewModel together decide what each bound row shows. The view model
 * is looked up only when the adapter is attached, so rows bound before that skip the filter.
 */
package app.viewer.ui

import androidx.viewbinding.ViewBindings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GroupItemBinding
import app.viewer.ViewerViewModel
import com.videosoft.android.encoder.R
import com.videosoft.android.viewer.model.FepuItem

class FepuAdapter(
    listener: GroupSelectHandler
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Gateways currently shown; a position here also indexes expanded and childAdapters.
     */
    @JvmField
    val items = ArrayList<FepuItem>()
    @JvmField
    val listener = listener
    var viewModel: ViewerViewModel? = null
    /**
     * One open or closed flag per entry in items, read by position in onBindViewHolder, so it must
     * be at least as long as items.
     */
    @JvmField
    val expanded = ArrayList<Boolean>()

    /**
     * Stream adapters kept by row position, so a gateway's nested list keeps its adapter across
     * rebinds.
     */
    private val childAdapters = ArrayList<StreamAdapter>()

    /**
     * The incoming list is copied, so later changes to the caller's list do not reach items. Every
     * gateway is collapsed afterwards: three gateways give expanded [false, false, false],
     * whatever was open before.
     */
    fun updateItems(items: List<FepuItem>) {
        val cloneList = ArrayList<FepuItem>()

        for (item in items) {
            cloneList.add(item)
        }
        val diffCallback = FepuDiffCallback(this.items as List<FepuItem>, cloneList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        this.items.clear()
        this.items.addAll(cloneList)
        expanded.clear()
        for (i in items.indices) {
            expanded.add(false)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // The cast requires the RecyclerView's context to be a ViewModelStoreOwner; a view model
        // set beforehand is kept.
        if (viewModel == null) {
            viewModel = ViewModelProvider(recyclerView.context as ViewModelStoreOwner)[ViewerViewModel::class.java]
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val holder = holder as GroupViewHolder
        val adapter: StreamAdapter
        if (childAdapters.size <= i) {
            // The new child adapter's ProfileSelectHandler holds this adapter and the row position
            // i.
            adapter = StreamAdapter(ProfileSelectHandler(this, i))
            childAdapters.add(adapter)
        } else {
            adapter = childAdapters[i]
        }
        holder.binding.recyclerView.adapter = adapter
        val cap = items[i].getCapabilities()
        if (cap != null) {
            val streams = cap.getVideostreams()
            if (streams != null) {
                val connected = items[i].getConnected()

                // Only the stored online value is diffed against the gateway's new one before the
                // stream list is swapped in; online is then updated, so the next bind compares
                // against it.
                val diffUtil = SingleItemDiffCallback(adapter.online, connected)
                val res = DiffUtil.calculateDiff(diffUtil)
                res.dispatchUpdatesTo(adapter)
                adapter.streams.clear()
                adapter.streams.addAll(streams)
                adapter.online = connected
            }
        }

        // Any non-zero connection value counts as online for the icon, so a value of 2 shows the
        // online icon.
        val isOnline = items[i].getConnected() != 0
        if (isOnline) holder.binding.iconOnline.setImageResource(R.drawable.ic_stream_online)
        else holder.binding.iconOnline.setImageResource(R.drawable.ic_stream_offline)

        if (cap?.getSw_version() != null) holder.binding.icMore.visibility = View.VISIBLE
        else holder.binding.icMore.visibility = View.INVISIBLE

        val isExpanded = expanded[i]
        if (!isExpanded) {
            holder.binding.recyclerView.visibility = View.GONE
            holder.binding.icMore.rotation = 0f
        } else {
            holder.binding.recyclerView.visibility = View.VISIBLE
            holder.binding.icMore.rotation = -180f
        }

        val name = items[i].getName()
        holder.binding.titleTv.text = name

        // Setting a click listener makes the row clickable, so the next line must come after it to
        // switch clicks off again.
        holder.binding.root.setOnClickListener(ExpandToggleListener(this, i, holder, 0))

        // Rows without a software version can't be toggled, and their more icon is invisible.
        if (cap?.getSw_version() == null) holder.binding.root.isClickable = false

        // selection filter: 0 shows all, 1 hides offline gateways, 2 hides online gateways
        when (viewModel?.fepuSelectionData?.value) {
            // Hidden rows also get 0×0 layout params so they take no space. A null or other filter
            // value changes nothing, and a recycled view keeps what it last had.
            0 -> {
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            1 -> {
                if (items[i].getConnected() == 0) {
                    holder.itemView.visibility = View.GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            2 -> {
                // Under 2, only a value of exactly 1 hides a row, so a gateway with value 2 shows
                // under both 1 and 2.
                if (items[i].getConnected() == 1) {
                    holder.itemView.visibility = View.GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = inflater.inflate(R.layout.stream_list_fepu_cell, parent, false)

        // every child view is required; the id of the first missing one is reported
        var missingId = R.id.fepu_tv
        val fepuTv = ViewBindings.findChildViewById<View>(layout, R.id.fepu_tv) as TextView?
        if (fepuTv != null) {
            missingId = R.id.ic_more
            val icMore = ViewBindings.findChildViewById<View>(layout, R.id.ic_more) as ImageView?
            if (icMore != null) {
                missingId = R.id.icon_online
                val iconOnline = ViewBindings.findChildViewById<View>(layout, R.id.icon_online) as ImageView?
                if (iconOnline != null) {
                    missingId = R.id.stream_recycler
                    val streamRecycler = ViewBindings.findChildViewById<View>(layout, R.id.stream_recycler) as RecyclerView?
                    if (streamRecycler != null) {
                        val binding = GroupItemBinding(layout as ConstraintLayout, fepuTv, icMore, iconOnline, streamRecycler)

                        // Each nested list needs its own LinearLayoutManager, because a
                        // RecyclerView lays out nothing without one.
                        binding.recyclerView.layoutManager = LinearLayoutManager(parent.context)

                        return GroupViewHolder(binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(missingId))
    }
}
