/*
 * The class serves two roles. Gson fills the stored fields from JSON. processNewSettings copies
 * those fields from a parsed instance into this one and derives the @Transient stream values,
 * which Gson neither writes nor reads. The companion holds state shared across the process:
 * singletonObject, the audio mode list and two current indexes. addRecentServer copies the
 * connection details of the default server entry into these fields.
 */
package com.videosoft.android.encoder.model

import android.content.Context
import android.hardware.usb.UsbDevice
import app.camera.CameraId
import app.camera.CameraType
import app.camera.TorchMode
import app.player.DecoderType
import com.videosoft.android.combined.model.ConnectionType
import com.videosoft.android.viewer.model.VIDServer

/**
 * The encoder's settings: read from assets/encoder_config.json or the saved JSON (the stored
 * fields), and the active values processNewSettings derives from them.
 */
class EncoderSettings {
    // stored
    var uniqueID: String = ""
    var encoderID: String = ""
    var hostname: String = ""
    /**
     * The port is kept as text; addRecentServer writes the server's numeric port here as a string.
     */
    var port: String = "7978"
    var connectionType: ConnectionType = ConnectionType.NoEncryption
    var servers: ArrayList<VIDServer> = ArrayList()
    /**
     * This is an index into servers; addRecentServer resets it to 0 when it points outside the
     * list.
     */
    var defaultServer: Int = 0
    var autoConnect: Boolean = false
    var isFirstLogin: Boolean = true
    var profiles: ArrayList<CodingProfile> = ArrayList()
    var defaultProfile: String = ""
    /**
     * processNewSettings sets this to the requested profile index, or to 0 when that index is out
     * of range.
     */
    var curProfile: Int = 0
    var liveAudio: Boolean = false
    var liveVideo: Boolean = true
    var recordAudio: Boolean = false
    var enableRecordings: Boolean = false
    var sendLocation: Boolean = false
    var gpsStreamName: String = "GPS 1"
    var archiver_width: Int = 1280
    var archiver_height: Int = 720
    var archiver_fps: Int = 25
    var archiver_kbps: Int = 2000
    // In thousandths of a megabyte, as StreamArchiver reads it: 100000 cuts files at 100 MB.
    var archiveMaxsize: Int = 100000
    var preventBuffer: Boolean = false
    var preventBufferDuration: Int = 0
    var recdir: String = ""
    var folderPrefix: String = "Recordings"
    var storageLocation: String = "Internal"
    var rtspSources: ArrayList<RTSPServer> = ArrayList()
    var layout: Int = 0
    var h265: Boolean = false
    var mode: String = "live"
    var audioModes: List<String>? = null

    // active
    @Transient var profile: CodingProfile? = null
    /**
     * width, height, fps and kbps come from the chosen profile's res, fps and kbps, and they keep
     * their old values when there is no profile.
     */
    @Transient var width: Int = 0
    @Transient var height: Int = 0
    @Transient var fps: Int = 0
    @Transient var kbps: Int = 0
    @Transient var currentCamera: CameraId = CameraId.BackCamera
    @Transient var CURRENT_CAMERA: CameraType = CameraType.FORGROUND_CAMERA
    /**
     * Maps a camera ordinal to its name; setEncoder_full_inputs fills it.
     */
    @Transient var encoder_inputs: Map<Int, String> = LinkedHashMap()
    @Transient var usbdevice: UsbDevice? = null
    @Transient var torchMode: TorchMode = TorchMode.OFF
    @Transient var render_mode: DecoderType = DecoderType.FFMPEG_NALS_THEN_SW_DECODER

    fun setEncoder_full_inputs(inputs: Map<CameraId, String>) {
        // Each CameraId key becomes its ordinal, and the resulting map keeps the input's iteration
        // order.
        encoder_inputs = inputs.entries.associate { it.key.ordinal to it.value }
    }

    /** The login has just written the default server entry: these settings take its host, port, encoder id and encryption. */
    fun addRecentServer() {
        // An empty list gets one default VIDServer, so the lookup below always finds an entry.
        if (servers.isEmpty()) servers.add(VIDServer())
        // Example: with three servers and defaultServer 5, index 5 is out of range, so
        // defaultServer is set to 0 and entry 0 is used.
        if (defaultServer !in servers.indices) defaultServer = 0
        val server = servers[defaultServer]
        hostname = server.host
        port = server.port.toString()
        encoderID = server.encoderId
        // An encryption value outside 0 to 2 falls back to NoEncryption.
        connectionType = ConnectionType.get(server.encryption)
    }

    /** Takes the stored values of [active] and derives the stream parameters of a profile and camera. */
    fun processNewSettings(active: EncoderSettings, profileIdx: Int, cameraIdx: Int, context: Context, cameraType: CameraType) {
        // The lists are assigned by reference, not copied, so later changes to active.servers,
        // active.profiles or active.rtspSources also show up here.
        uniqueID = active.uniqueID; encoderID = active.encoderID; hostname = active.hostname; port = active.port
        connectionType = active.connectionType; servers = active.servers; defaultServer = active.defaultServer
        autoConnect = active.autoConnect; isFirstLogin = active.isFirstLogin; profiles = active.profiles
        defaultProfile = active.defaultProfile; liveAudio = active.liveAudio; liveVideo = active.liveVideo
        recordAudio = active.recordAudio; enableRecordings = active.enableRecordings; sendLocation = active.sendLocation
        gpsStreamName = active.gpsStreamName; archiver_width = active.archiver_width; archiver_height = active.archiver_height
        archiver_fps = active.archiver_fps; archiver_kbps = active.archiver_kbps; archiveMaxsize = active.archiveMaxsize
        preventBuffer = active.preventBuffer; preventBufferDuration = active.preventBufferDuration
        folderPrefix = active.folderPrefix; storageLocation = active.storageLocation; rtspSources = active.rtspSources
        layout = active.layout; h265 = active.h265; mode = active.mode
        // A blank recdir in the saved JSON keeps the directory already set here.
        if (active.recdir.isNotEmpty()) recdir = active.recdir
        // Example: profileIdx 3 with two profiles falls back to 0, and a negative index does too.
        curProfile = if (profileIdx in profiles.indices) profileIdx else 0
        profile = profiles.getOrNull(curProfile)
        // With no profiles, profile is null, and width, height, fps and kbps keep their earlier
        // values.
        profile?.let { p ->
            val res = p.res.split("x")
            width = res[0].trim().toInt()
            height = res[1].trim().toInt()
            fps = p.fps
            kbps = p.kbps
        }
        // An index past the last CameraId entry, or a negative one, selects BackCamera.
        currentCamera = CameraId.values().getOrElse(cameraIdx) { CameraId.BackCamera }
        CURRENT_CAMERA = cameraType
    }

    companion object {
        @JvmStatic
        val singletonObject: EncoderSettings = EncoderSettings()
        /**
         * JSONConverterHelper replaces this list whenever parsed settings carry a non-empty
         * audioModes.
         */
        var audioModeList: List<String> = listOf("64kbps mono 48000 Hz", "32kbps mono 24000 Hz", "16kbps mono 8000 Hz")
        var CURRENT_AUDIO_MODE: Int = 0
        var CURRENT_RECORDING_RESOULTION: Int = 0
    }
}
