/*
 * Shows one row per gateway group, each holding a nested FepuAdapter list of that group's
 * gateways. Every bind of a group row refills its child adapter with the group's gateways, which
 * collapses them. It then applies, once, any pending expansion flags for that group from
 * groupFilters. The online icon and the row's visibility under the view model's selection filter
 * come from the gateways' connection values. expanded, indexed by group position, decides whether
 * the nested list is shown.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GroupItemBinding
import app.viewer.AllStreamsLambda
import app.viewer.ViewerViewModel
import kotlin.Pair
import com.videosoft.android.encoder.R
import com.videosoft.android.viewer.model.FepuGroup

class FepuGroupAdapter(
    listener: AllStreamsLambda
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Groups in display order; a position here also indexes expanded and fepuAdapters.
     */
    @JvmField
    val groups = ArrayList<FepuGroup>()
    @JvmField
    val listener = listener
    var viewModel: ViewerViewModel? = null
    /**
     * One flag per group. onBindViewHolder reads expanded[i] and adds none, so it must hold an
     * entry for every group before binding.
     */
    @JvmField
    val expanded = ArrayList<Boolean>()

    /**
     * Child adapters kept by group position, each created on first bind with a GroupSelectHandler
     * holding this adapter and that position.
     */
    @JvmField
    val fepuAdapters = ArrayList<FepuAdapter>()

    /**
     * Entries are matched to a group by groupId and taken in list order. With (g1,true),
     * (g2,false), (g1,false), group g1 gets [true, false]. A group's entries are dropped once applied.
     */
    @JvmField
    val groupFilters = ArrayList<Pair<Int, Boolean>>()

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // The RecyclerView's context must be a ViewModelStoreOwner or the cast throws. Until then
        // viewModel is null and the selection filter below does nothing.
        if (viewModel == null) {
            viewModel = ViewModelProvider(recyclerView.context as ViewModelStoreOwner)[ViewerViewModel::class.java]
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val holder = holder as ChildGroupViewHolder
        val adapter = if (fepuAdapters.size <= i) {
            val adapter = FepuAdapter(GroupSelectHandler(this, i))
            fepuAdapters.add(adapter)
            adapter
        } else {
            fepuAdapters[i]
        }

        // This runs on every bind of the group row, so the gateway list is diffed again each time.
        // It collapses every gateway, so it comes before the saved flags below are applied.
        adapter.updateItems(groups[i].fepus)

        // The group's saved flags are applied once, to the gateways they cover; a gateway without one
        // (added since they were saved) stays collapsed.
        if (groupFilters.isNotEmpty()) {
            val expandedGroups = ArrayList<Boolean>()
            groupFilters.forEach {
                if (it.first == groups[i].groupid) {
                    expandedGroups.add(it.second)
                }
            }
            // Once removed, the flags no longer apply, so a later bind of this group leaves all
            // its gateways collapsed by updateItems.
            groupFilters.removeAll { it.first == groups[i].groupid }
            // Extra flags, or extra gateways, are left alone: three flags for two gateways set
            // only the first two, and one flag for three gateways sets only the first.
            for (j in 0 until minOf(expandedGroups.size, adapter.expanded.size)) adapter.expanded[j] = expandedGroups[j]
        }

        holder.binding.recyclerView.adapter = adapter

        val name = groups[i].groupname
        // A blank name, including one made only of spaces, shows the generic gateways title
        // instead.
        if (name.isBlank()) {
            holder.binding.titleTv.setText(R.string.gateways)
        } else {
            holder.binding.titleTv.text = groups[i].groupname
        }

        val isExpanded = expanded[i]
        var isOnline = false
        // A group counts as online when at least one gateway's connection value is exactly 1, so
        // an empty group is offline.
        for (fepu in groups[i].fepus) {
            if (fepu.getConnected() == 1) {
                isOnline = true
                break
            }
        }

        // selection filter: 0 shows all, 1 hides groups without an online gateway, 2 hides groups whose
        // gateways are all online (the gateway level hides online ones under 2, so none would show)
        when (viewModel?.fepuSelectionData?.value) {
            0 -> {
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            1 -> {
                if (!isOnline) {
                    // Hidden rows also get 0×0 layout params so they take no space. With no
                    // matching filter value, a recycled view keeps what it last had.
                    holder.itemView.visibility = View.GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            2 -> {
                // Values 1 and 0 keep the group visible under 2, and all gateways at 1 hide it. An
                // empty group stays visible because it is not online.
                if (!isOnline || groups[i].fepus.any { it.getConnected() != 1 }) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    holder.itemView.visibility = View.GONE
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                }
            }
        }

        if (isOnline) {
            holder.binding.iconOnline.setImageResource(R.drawable.ic_stream_online)
        } else {
            holder.binding.iconOnline.setImageResource(R.drawable.ic_stream_offline)
        }

        if (!isExpanded) {
            holder.binding.recyclerView.visibility = View.GONE
            holder.binding.icMore.rotation = 0f
        } else {
            holder.binding.recyclerView.visibility = View.VISIBLE
            // Open group rows turn the more icon to 180, while open gateway rows turn it to -180.
            holder.binding.icMore.rotation = 180f
        }

        holder.binding.root.setOnClickListener(ExpandToggleListener(this, i, holder, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = inflater.inflate(R.layout.stream_list_group_cell, parent, false)

        // every child view is required; the id of the first missing one is reported
        var missingId = R.id.fepu_recyclerview
        val fepuRecyclerview = ViewBindings.findChildViewById<View>(layout, R.id.fepu_recyclerview) as RecyclerView?
        if (fepuRecyclerview != null) {
            missingId = R.id.group_tv
            val groupTv = ViewBindings.findChildViewById<View>(layout, R.id.group_tv) as TextView?
            if (groupTv != null) {
                missingId = R.id.ic_more
                val icMore = ViewBindings.findChildViewById<View>(layout, R.id.ic_more) as ImageView?
                if (icMore != null) {
                    missingId = R.id.icon_online
                    val iconOnline = ViewBindings.findChildViewById<View>(layout, R.id.icon_online) as ImageView?
                    if (iconOnline != null) {
                        val binding = GroupItemBinding(layout as ConstraintLayout, fepuRecyclerview, groupTv, icMore, iconOnline)

                        // As in gateway rows, the nested list gets its own LinearLayoutManager so
                        // it can lay out its rows.
                        binding.recyclerView.layoutManager = LinearLayoutManager(parent.context)
                        return ChildGroupViewHolder(binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(missingId))
    }
}
