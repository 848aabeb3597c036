/*
 * Plays one RTSP source, picked by sourceIndex from settings.rtspSources, inside an RtspPlayerView
 * that acts as this controller's content view. attach() builds the player and, from
 * settings.render_mode, picks the child view and decoder: VideoView, FFmpegLibrary or
 * Live555Wrapper. The player gets this object as previewCallback, so decoded frames come back
 * through onFrame(). onFrame() turns the player's colour format into the recorder's and passes the
 * buffer to cameraListener. detach() stops whichever decoder is active before the base detach
 * runs.
 */
package app.camera

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView

import com.videosoft.android.encoder.model.EncoderSettings
import com.videosoft.android.encoder.model.RTSPServer
import com.videosoft.android.encoder.view.MainActivityEncoder

import java.util.Timer

import org.joda.time.DateTime

import uk.org.videosoft.rtsplib.FFmpegLibrary
import uk.org.videosoft.rtsplib.Live555Wrapper

import app.capture.PeriodicTask
import app.player.AspectRatioFrameLayout
import app.player.ColorFormat as CFormat
import app.player.DecoderType
import app.player.RtspPlayerView
import app.player.VideoFrameListener
import app.recorder.ColorFormat

internal class RtspPreview(
    iCameraListener: CameraListener, context: Context, encoder: MainActivityEncoder?, settings: EncoderSettings, fl: FrameLayout, windowManager: WindowManager?,
    val sourceIndex: Int): CameraController(iCameraListener, context, encoder, settings, fl, windowManager),
    VideoFrameListener {

    init {
        RtspPreview::class.simpleName
    }
    var playerView: RtspPlayerView? = null
    var timer: Timer? = null

    /**
     * Epoch milliseconds, set when attach() starts and again on every frame with non-zero size
     * that reaches onFrame().
     */
    @JvmField var lastFrameTime: Long = 0

    override fun getContentView(): View? {
        return playerView
    }

    override fun isPreviewVisible(): Boolean {
        return false
    }

    override fun isAvailable(): Boolean {
        // An out-of-range index falls back to a default RTSPServer address. A blank address, or
        // one that is only the bare scheme prefix, counts as no source.
        val value = if (sourceIndex in settings.rtspSources.indices) settings.rtspSources[sourceIndex].address else RTSPServer().address
        return !value.isBlank() && value != "rtsp://"
    }

    override fun detach() {
        // The decoders are stopped first and the base detach runs last.
        if (timer != null) timer!!.cancel()
        val player = playerView
        if (player != null) {
            if (player.videoView != null) playerView!!.videoView!!.stopPlayback()
            if (player.ffmpeg != null) {
                // ffmpeg is stopped only in states 1 or 2, and live555 only when it is not already
                // marked stopped.
                if (player.ffmpeg?.state == 1) {
                    player.ffmpeg?.stop()
                }
                else if (player.ffmpeg?.state == 2) {
                    player.ffmpeg?.stop()
                }
            }
            if (player.live555 != null && !player.live555!!.stopped) {
                player.live555?.stop()
            }
        }
        super.detach()
    }

    override fun attach() {
        lastFrameTime = DateTime().millis
        val address = if (sourceIndex in settings.rtspSources.indices) settings.rtspSources[sourceIndex].address else RTSPServer().address
        // The transport from the chosen source, or from the default server, is passed to the
        // player as that value plus one.
        val transport = if (sourceIndex in settings.rtspSources.indices) settings.rtspSources[sourceIndex].transport + 1 else RTSPServer().transport + 1
        val renderer = settings.render_mode
        val width = settings.width
        val height = settings.height
        // The first few assignments set defaults, and the later ones in the same block overwrite
        // renderMode, aspectRatio and rtspString with the values from the settings.
        playerView = RtspPlayerView(context).apply {
            rtspString = ""
            renderMode = DecoderType.ANDROID_VIDEOVIEW
            aspectRatio = -1.0
            isAutoReconnect = true
            absStartTime = ""
            hostContext = context
            renderMode = renderer
            rtspMode = transport
            rtspString = address
            previewCallback = this@RtspPreview
            // For example 1280x720 gives about 1.778, while any non-positive dimension gives -1.0
            // and stream sizes of 0.
            aspectRatio = if (width > 0 && height > 0) width.toDouble() / height else -1.0
            streamWidth = if (width > 0) width else 0
            streamHeight = if (height > 0) height else 0
            isAutoReconnect = true
            absStartTime = ""
            // Inside apply, this is the player view, so each branch adds its child views to the
            // player and sets the player's own decoder fields.
            when (renderer) {
                DecoderType.ANDROID_VIDEOVIEW -> {
                    videoView = VideoView(context)
                    val layout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                    addView(videoView, layout)
                    videoView!!.setVideoURI(Uri.parse(rtspString))
                    videoView!!.start()
                }
                DecoderType.FFMPEG_FFPLAY -> {
                    imageView = ImageView(context)
                    val layout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                    addView(imageView, layout)
                    ffmpeg = FFmpegLibrary().apply {
                        outputView = imageView
                        // frameListener is set before play() so that frames produced straight away
                        // still reach onFrame().
                        if (previewCallback != null) frameListener = previewCallback!!
                        play(rtspString, rtspMode, 1)
                    }
                }
                DecoderType.FFMPEG_NALS_THEN_HW_DECODER, DecoderType.LIVE555_NALS_THEN_HW_DECODER, DecoderType.NALS_THEN_HW_DECODER -> {
                    relativeLayout = RelativeLayout(context)
                    addView(relativeLayout)
                    aspectFrameLayout = AspectRatioFrameLayout(context)
                    aspectFrameLayout!!.aspectRatio = -1.0
                    aspectFrameLayout!!.setAspectRatio(aspectRatio)
                    // aspectFrameLayout must be added to relativeLayout first. Only then does its
                    // layoutParams hold the RelativeLayout.LayoutParams that the cast and
                    // CENTER_IN_PARENT rule need.
                    relativeLayout!!.addView(aspectFrameLayout)
                    aspectFrameLayout!!.layoutParams = (aspectFrameLayout!!.layoutParams as RelativeLayout.LayoutParams).apply { addRule(
                        RelativeLayout.CENTER_IN_PARENT)
                    }
                    surfaceView = SurfaceView(context)
                    // The player view is registered as the surface holder's callback, so the
                    // hardware-decoder path depends on the surface lifecycle.
                    surfaceView!!.holder.addCallback(this)
                    val layout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                    aspectFrameLayout!!.addView(surfaceView, layout)
                }
                DecoderType.FFMPEG_NALS_THEN_SW_DECODER, DecoderType.LIVE555_NALS_THEN_SW_DECODER -> {
                    imageView = ImageView(context)
                    val layout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                    addView(imageView, layout)
                    // This branch serves two modes, and renderMode decides whether the software
                    // FFmpeg decoder or the Live555 worker is started.
                    if (renderMode == DecoderType.FFMPEG_NALS_THEN_SW_DECODER) {
                        ffmpeg = FFmpegLibrary().apply {
                            usemc = false
                            software = true
                            outputView = imageView
                            if (previewCallback != null) frameListener = previewCallback!!
                            play(rtspString, rtspMode, 2)
                        }
                    }
                    if (renderMode == DecoderType.LIVE555_NALS_THEN_SW_DECODER) {
                        // The worker takes its URL, transport, reconnect flag and start time from
                        // the player. absStartTime was set to a non-null value earlier in this
                        // block, so the non-null assertion holds here.
                        live555 = Live555Wrapper().apply {
                            stopped = false
                            if (previewCallback != null) frameListener = previewCallback!!
                            worker.url = rtspString
                            worker.rtspMode = rtspMode
                            worker.autoReconnect = isAutoReconnect
                            worker.absStartTime = absStartTime!!
                            worker.start()
                        }
                    }
                }
                else -> {}
            }
        }

        // Any timer from an earlier attach is cancelled before a new one may be scheduled.
        if (timer != null) {
            timer!!.cancel()
        }
        if ("encoder".equals("encoderpartner")) {
            timer = Timer()
            timer!!.schedule(
                PeriodicTask(2, this),
                5000,
                5000)
        }

        // The base attach runs after playerView is built, so getContentView() returns the new
        // player by then.
        super.attach()
    }

    override fun onFrame(bytes: ByteArray?, width: Int, height: Int, color: CFormat?) {
        // Frames with a zero width or height are dropped and do not update lastFrameTime.
        if (width == 0 || height == 0) {
            return
        }
        lastFrameTime = DateTime().millis
        // The two enums share these names, so each player format maps to the recorder format of
        // the same name. Null or any other value falls back to I420.
        val frameColor = if (color === CFormat.NV12) {
            ColorFormat.NV12
        } else if (color === CFormat.NV21) {
            ColorFormat.NV21
        } else if (color === CFormat.YV12) {
            ColorFormat.YV12
        } else if (color === CFormat.I420) {
            ColorFormat.I420
        } else if (color === CFormat.QCOM_S4) {
            ColorFormat.QCOM_S4
        } else if (color === CFormat.QCOM_S5) {
            ColorFormat.QCOM_S5
        } else {
            ColorFormat.I420
        }

        // bytes must be non-null for any frame that passes the size check, because the assertion
        // throws otherwise.
        cameraListener.onFrameBuffer(width, height, frameColor, bytes!!)
    }
}
