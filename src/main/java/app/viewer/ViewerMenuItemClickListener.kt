/*
 * Handles a pick from an encoder popup for one of two owner fragments, chosen by mode. In the
 * main-screen mode the item id is treated as a filter: it is stored in the view model and
 * preferences, switches the filter icon, and refreshes the streams list in the child fragment. In
 * the map mode the item id is a fepu id: the owner's selection and label are updated, and the
 * camera flies to that encoder's last known position.
 */
package app.viewer

import android.view.MenuItem
import android.widget.ImageView
import android.widget.PopupMenu
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.videosoft.android.encoder.R
import com.videosoft.android.viewer.view.ViewerAllStreamsFragment
import com.videosoft.android.viewer.view.ViewerMainFragment

/**
 * A `mode` of 0 requires a ViewerMainFragment owner; any other value requires a
 * ViewerMapFragment. A mismatch fails at the cast.
 */
class ViewerMenuItemClickListener(
    private val owner: ViewerBaseFragment,
    private val mode: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (mode) {
            0 -> {
                val mainFragment = owner as ViewerMainFragment
                mainFragment.viewModel.fepuSelectionData.postValue(item.itemId)
                // The direct set notifies observers at once on the main thread, where popup
                // callbacks arrive; the queued post later sets the same id again.
                mainFragment.viewModel.fepuSelectionData.value = item.itemId
                (mainFragment.binding.toolbar.filterIcon as ImageView).setImageResource(
                    if (item.itemId == 1 || item.itemId == 2) {
                        // Ids 1 and 2 show the active filter icon; every other id shows the
                        // default one.
                        R.drawable.ic_baseline_filter_list_on_24
                    } else {
                        R.drawable.ic_baseline_filter_list_default_24
                    }
                )
                mainFragment.viewModel.preferences.saveFilterID(item.itemId)
                val fragment =
                    mainFragment.childFragmentManager.findFragmentByTag("childFragment") as ViewerAllStreamsFragment
                fragment.groupsAdapter.notifyDataSetChanged()
                true
            }
            else -> {
                val mapFragment = owner as ViewerMapFragment
                mapFragment.selectedId = item.itemId
                // Reads the latest gpsData snapshot; with no entry for this id the camera stays
                // where it is, but the name still updates.
                val gpsEntry = mapFragment.viewModel.gpsData.value?.find {
                    it.first == mapFragment.selectedId
                }
                var name = ""
                // The scan does not stop at a match, so if an id appears twice the last match's
                // name wins; with no match the label is left empty.
                mapFragment.viewModel.groups.forEach {
                    it.fepus?.forEach { fepu ->
                        if (fepu.id == mapFragment.selectedId) {
                            name = fepu.name ?: ""
                        }
                    }
                }
                mapFragment.selectedEncoderName = name
                mapFragment.binding.encoderName.text = name
                val latLng = gpsEntry?.second
                if (latLng != null) {
                    // Fixed zoom, kept below the cap of 16 set in onMapReady.
                    val zoom = 13f
                    val cameraPosition = CameraPosition.builder()
                        .target(latLng)
                        .zoom(zoom)
                        .build()
                    mapFragment.googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            cameraPosition
                        )
                    )
                }
                // Both flags are set again after a selection, undoing the clear done when the
                // popup opened.
                mapFragment.autoZoom = true
                mapFragment.showAllEncoders = true
                true
            }
        }
    }

}
