/*
 * Shows encoder GPS positions on a Google map and lets the user pick one encoder or show them all.
 * The MapView gets its lifecycle forwarded by hand from the fragment's callbacks, and once
 * getMapAsync delivers the map, an observer on viewModel.gpsData redraws one labelled marker per
 * (fepu id, position) pair. Each onStart waits for the protocol to connect and then sends a GPS
 * request; each onStop sends the matching stop request and drops the observer. Popup picks go to
 * ViewerMenuItemClickListener in its map mode, which writes back into selectedId,
 * selectedEncoderName and the zoom flags.
 */
package app.viewer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.videosoft.android.combined.model.CCSMessage
import com.videosoft.android.combined.model.MessagesConstants
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.databinding.FragmentViewerMapBinding
import com.videosoft.android.viewer.model.fepuRequests.FEPUGpsRequest
import java.nio.charset.Charset
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class ViewerMapFragment : ViewerBaseFragment(), OnMapReadyCallback {
    private var _binding: FragmentViewerMapBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    val binding: FragmentViewerMapBinding get() = _binding!!
    // The GPS start request waiting for the connection; onStop cancels it.
    private var gpsRequestJob: kotlinx.coroutines.Job? = null
    /**
     * Assigned only in onMapReady; mapIsReady records whether that has happened yet.
     */
    lateinit var googleMap: GoogleMap
    /**
     * Id of the encoder picked in the popup; 0 means none is selected.
     */
    var selectedId = 0
    var selectedEncoderName: String = ""
    private var mapIsReady = false
    var showAllEncoders = true
    var fitBounds = true
    /**
     * Cleared by any camera move, the show-all button and the popup opening; only a popup
     * selection sets it true again.
     */
    var autoZoom = true

    /**
     * Markers drawn by the gpsData observer; each update removes all of them before adding the new
     * set.
     */
    private val markersList = ArrayList<Marker>()

    // FragmentObserver(4), the older marker observer: (fepu id, marker) pairs.
    @JvmField
    val markers = ArrayList<Pair<Int, Marker>>()
    private var timer = DateTime()

    /**
     * Renders the custom_marker layout off screen. Measuring with UNSPECIFIED specs gives the view
     * its natural size, layout places it at the origin, and drawing into a bitmap of exactly that
     * size yields a marker icon labelled with the name.
     */
    fun createMarkerBitmap(streamName: String): Bitmap {
        @SuppressLint("InflateParams") val markerView =
            layoutInflater.inflate(R.layout.custom_marker, null)
        val markerIcon = markerView.findViewById<View>(R.id.marker_image) as ImageView
        val markerText = markerView.findViewById<View>(R.id.marker_text) as TextView
        markerText.text = streamName
        markerView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        // Without a layout pass the view has no bounds and would draw nothing into the bitmap.
        markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)
        val bitmap = Bitmap.createBitmap(
            markerView.measuredWidth,
            markerView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        markerView.draw(Canvas(bitmap))
        return bitmap
    }


    /**
     * Moves the camera to the smallest box holding every current GPS point, with 150 px padding,
     * and labels the selector as all; with no data it changes neither the camera nor the label.
     */
    fun fitAllMarkers() {
        val markers = viewModel.gpsData.value ?: emptyList()
        if (markers.isEmpty()) return
        val builder = LatLngBounds.builder()
        markers.forEach {
            builder.include(it.second)
        }
        val bounds = builder.build()
        val padding = 150 // Space from edges in pixels
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        googleMap.animateCamera(cameraUpdate)
        binding.encoderName.text = getString(R.string.all)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_viewer_map, container, false)
        _binding = FragmentViewerMapBinding.bind(view)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This must run before _binding is cleared, because binding throws once it is null.
        binding.mapView.onDestroy()
        _binding = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Uses ?. because low memory can be reported while no view exists.
        _binding?.mapView?.onLowMemory()
    }

    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map
        // Caps how far the camera can zoom in, which also applies to the bounds fit in
        // fitAllMarkers.
        map.setMaxZoomPreference(16f)
        // Returning false keeps the map's default marker click behaviour.
        this.googleMap.setOnMarkerClickListener { marker ->
            false
        }
        // The reason is ignored, so camera moves started by code as well as by gestures clear both
        // flags.
        this.googleMap.setOnCameraMoveStartedListener { reason ->
            autoZoom = false
            showAllEncoders = false
        }
        mapIsReady = true
        // Posts a copy of gpsList taken under the gpsData lock, so the observer registered next
        // draws the current positions.
        viewModel.gpsData.postValue(synchronized(viewModel.gpsData) { ArrayList(viewModel.gpsList) })
        // This observer is tied to the fragment's lifecycle, not the view's; onStop removes it and
        // onStart adds it back once the map exists.
        viewModel.gpsData.observe(this) { gpsList ->
            markersList.forEach { it.remove() }
            markersList.clear()
            gpsList?.forEach { (fepuId, latLng) ->
                val name = viewModel.groups.flatMap { it.fepus.orEmpty() }.find { it.id == fepuId }?.name ?: ""
                googleMap.addMarker(
                    MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(name)))
                )?.let { markersList.add(it) }
            }
        }


    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()

    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
        // On the first start the map is not ready yet, so onMapReady registers the observer
        // instead; later starts register it again because onStop removed it.
        if (mapIsReady) viewModel.gpsData.observe(this) { gpsList ->
            markersList.forEach { it.remove() }
            markersList.clear()
            gpsList?.forEach { (fepuId, latLng) ->
                val name = viewModel.groups.flatMap { it.fepus.orEmpty() }.find { it.id == fepuId }?.name ?: ""
                googleMap.addMarker(
                    MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(name)))
                )?.let { markersList.add(it) }
            }
        }

        // The job is kept so onStop can cancel it if the fragment stops before the connection
        // comes up.
        gpsRequestJob = lifecycleScope.launch {
            // Polls every 200 ms until connected; the loop ends if onStop cancels it.
            while (!viewModel.protocol.isConnected) {
                delay(200)
            }

            val data = FEPUGpsRequest(-1, -1, null)
            val json = Gson().toJson(data)
            val length = json.length.toLong()
            val type = MessagesConstants.GPS_REQUEST
            // Header: 2-byte message type and 4-byte payload length, both big-endian
            val typeBytes = byteArrayOf(
                (type.toInt() ushr 8 and 0xff).toByte(),
                (type.toInt() and 0xff).toByte()
            )
            // For example, a 300-character payload gives the length bytes 00 00 01 2C.
            val lengthBytes = byteArrayOf(
                (length ushr 24 and 0xffL).toByte(),
                (length ushr 16 and 0xffL).toByte(),
                (length ushr 8 and 0xffL).toByte(),
                (length and 0xffL).toByte()
            )
            val message = CCSMessage(
                typeBytes, lengthBytes,
                json.toByteArray(Charset.defaultCharset()), length.toInt()
            )
            viewModel.protocol.enqueueOutput(message.toByteArray())
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling first stops a start request that is still waiting from being sent after this
        // stop request.
        gpsRequestJob?.cancel()
        // Uses the same framing as the start request in onStart, with the stop message type, and
        // is sent even if the start request never went out.
        val data = FEPUGpsRequest(-1, -1, 0)
        val json = Gson().toJson(data)
        val length = json.length.toLong()
        val type = MessagesConstants.GPS_REQUEST_STOP
        val typeBytes = byteArrayOf(
            (type.toInt() ushr 8 and 0xff).toByte(),
            (type.toInt() and 0xff).toByte()
        )
        val lengthBytes = byteArrayOf(
            (length ushr 24 and 0xffL).toByte(),
            (length ushr 16 and 0xffL).toByte(),
            (length ushr 8 and 0xffL).toByte(),
            (length and 0xffL).toByte()
        )
        val message = CCSMessage(
            typeBytes, lengthBytes,
            json.toByteArray(Charset.defaultCharset()), length.toInt()
        )
        viewModel.protocol.enqueueOutput(message.toByteArray())
        binding.mapView.onStop()
        // Without the observer, no markers are redrawn while the fragment is stopped; onStart
        // registers it again.
        viewModel.gpsData.removeObservers(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView's lifecycle starts here; onResume is also called now, besides the call from
        // the fragment's own onResume.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.onResume()
        binding.mapView.getMapAsync(this)

        // Resets the selection to none (id 0), republishes all known positions from gpsList and
        // fits the camera around them.
        binding.showAll.setOnClickListener {
            showAllEncoders = true
            selectedId = 0
            selectedEncoderName = ""
            binding.encoderName.text = " - "
            fitBounds = true
            viewModel.gpsData.postValue(synchronized(viewModel.gpsData) { ArrayList(viewModel.gpsList) })
            autoZoom = false
            fitAllMarkers()
        }
        // The name is seeded from the view model, but the label shows " - " until the user makes a
        // pick.
        selectedEncoderName = viewModel.selectedFepuName
        binding.encoderName.text = " - "
        binding.encoderName.setOnClickListener {
            showToast(requireContext(), R.string.select_encoder)
            val popup = PopupMenu(requireActivity(), binding.encoderName)
            viewModel.groups.forEach {
                // Each fepu becomes an item whose group id and item id are both its fepu id, which
                // the listener then reads back as itemId.
                it.fepus?.forEach { fepu ->
                    popup.menu.add(
                        fepu.id, fepu.id,
                        Menu.NONE, fepu.name
                    )
                }
            }

            autoZoom = false
            showAllEncoders = false
            popup.setOnMenuItemClickListener(
                ViewerMenuItemClickListener(this, 1)
            )
            popup.show()
        }
        // A null fepuId falls back to 0, the value for no selection.
        selectedId = viewModel.fepuId ?: 0

    }



}
