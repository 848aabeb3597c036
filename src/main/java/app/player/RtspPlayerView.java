/*
 * Holds the settings for one RTSP stream and, as the callback of a drawing surface, starts
 * playback when the surface is created and stops it when the surface is destroyed. Settings are
 * stored by the setters but read only inside surfaceCreated, so they must be in place before the
 * surface appears. The render mode picks one of three paths: the FFmpeg library plays the URL onto
 * the surface, the Live555 wrapper's worker thread is configured and started, or a VideoDecoder is
 * built for the stream size. surfaceDestroyed stops whatever the same render mode started.
 * Connection and data callbacks are accepted but dropped.
 */
package app.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import kotlin.jvm.internal.Intrinsics;

import uk.org.videosoft.rtsplib.FFmpegLibrary;
import uk.org.videosoft.rtsplib.Live555Wrapper;

public final class RtspPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    public FFmpegLibrary ffmpeg;
    public Live555Wrapper live555;
    public VideoDecoder hardwareDecoder;
    public ImageView imageView;
    public VideoFrameListener previewCallback;
    public RelativeLayout relativeLayout;
    public SurfaceView surfaceView;
    public VideoView videoView;
    public AspectRatioFrameLayout aspectFrameLayout;
    /**
     * Passed unchanged both to the FFmpeg play call and to the Live555 worker thread.
     */
    public int rtspMode;
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    public double aspectRatio;
    /**
     * The stream size is used only by the NALS_THEN_HW_DECODER path, to size the VideoDecoder.
     */
    public int streamWidth;
    public int streamHeight;
    /**
     * Read by both surface callbacks to choose a path; a null value matches no branch, so nothing
     * starts or stops.
     */
    public DecoderType renderMode;
    public String rtspString;
    public Context hostContext;
    /**
     * Must be non-null before a LIVE555_NALS_THEN_HW_DECODER surface is created, or surfaceCreated
     * throws before the worker thread starts.
     */
    public String absStartTime;
    /**
     * Copied to the worker thread only on the Live555 path; the FFmpeg path never reads it.
     */
    public boolean autoReconnect;

    public RtspPlayerView(Context context) {
        super(context);
    }

    /**
     * isAutoReconnect/setAutoReconnect and getG_auto_reconnect/setG_auto_reconnect read and write
     * the same field.
     */
    public final boolean isAutoReconnect() {
        return autoReconnect;
    }

    public final void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public final AspectRatioFrameLayout getAspectFrameLayout() {
        return aspectFrameLayout;
    }

    public final FFmpegLibrary getFfmpeg() {
        return ffmpeg;
    }

    public final String getG_abs_start_time() {
        return absStartTime;
    }

    public final double getG_aspect_ratio() {
        return aspectRatio;
    }

    public final boolean getG_auto_reconnect() {
        return autoReconnect;
    }

    // Connection callbacks are not kept; always null.
    public final ConnectionCallback getG_connection_callback() {
        return null;
    }

    public final Context getG_context() {
        return hostContext;
    }

    // Data callbacks are not kept; always null.
    public final DataCallback getG_data_callback() {
        return null;
    }

    public final VideoFrameListener getG_preview_callback() {
        return previewCallback;
    }

    public final DecoderType getG_render_mode() {
        return renderMode;
    }

    public final int getG_rtsp_mode() {
        return rtspMode;
    }

    public final String getG_rtsp_string() {
        return rtspString;
    }

    public final int getG_stream_height() {
        return streamHeight;
    }

    public final int getG_stream_width() {
        return streamWidth;
    }

    public final VideoDecoder getHardware_decoder() {
        return hardwareDecoder;
    }

    public final ImageView getImageView() {
        return imageView;
    }

    public final Live555Wrapper getLive555() {
        return live555;
    }

    public final RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public final SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public final VideoView getVideoView() {
        return videoView;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        // Only checks the argument for null; visibility changes neither pause nor resume playback.
        Intrinsics.checkNotNullParameter(changedView, "changedView");
    }

    public final void setAspectFrameLayout(AspectRatioFrameLayout aspectFrameLayout) {
        this.aspectFrameLayout = aspectFrameLayout;
    }

    public final void setFfmpeg(FFmpegLibrary ffmpeg) {
        this.ffmpeg = ffmpeg;
    }

    public final void setG_abs_start_time(String absStartTime) {
        this.absStartTime = absStartTime;
    }

    public final void setG_aspect_ratio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public final void setG_auto_reconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public final void setG_connection_callback(ConnectionCallback connectionCallback) {}

    public final void setG_context(Context hostContext) {
        this.hostContext = hostContext;
    }

    public final void setG_data_callback(DataCallback dataCallback) {}

    public final void setG_preview_callback(VideoFrameListener previewCallback) {
        this.previewCallback = previewCallback;
    }

    public final void setG_render_mode(DecoderType renderMode) {
        // Null is rejected here with a NullPointerException, so the render mode can be null only
        // if it was never set.
        Intrinsics.checkNotNullParameter(renderMode, "<set-?>");
        this.renderMode = renderMode;
    }

    public final void setG_rtsp_mode(int rtspMode) {
        this.rtspMode = rtspMode;
    }

    public final void setG_rtsp_string(String rtspString) {
        // Null is rejected the same way; the Live555 path hands this string to the worker thread
        // unchecked.
        Intrinsics.checkNotNullParameter(rtspString, "<set-?>");
        this.rtspString = rtspString;
    }

    public final void setG_stream_height(int streamHeight) {
        this.streamHeight = streamHeight;
    }

    public final void setG_stream_width(int streamWidth) {
        this.streamWidth = streamWidth;
    }

    public final void setHardware_decoder(VideoDecoder hardwareDecoder) {
        this.hardwareDecoder = hardwareDecoder;
    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setLive555(Live555Wrapper live555) {
        this.live555 = live555;
    }

    public final void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public final void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public final void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size and format changes are ignored; a running decoder keeps the surface and dimensions
        // it was given when the surface was created.
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    // Starts the decoder chosen by the render mode on the new surface.
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The three checks are separate ifs, but renderMode holds a single value, so at most one
        // path runs for each surface.
        if (renderMode == DecoderType.FFMPEG_NALS_THEN_HW_DECODER) {
            ffmpeg = new FFmpegLibrary();
            // The surface is attached before play so decoded frames land on this view's surface.
            ffmpeg.surface = holder.getSurface();
            // The listener is copied only here, so a preview callback set after the surface exists
            // never reaches a running decoder.
            if (previewCallback != null) {
                FFmpegLibrary ffmpegLibrary = ffmpeg;
                Intrinsics.checkNotNull(ffmpegLibrary);
                ffmpegLibrary.frameListener = previewCallback;
            }
            FFmpegLibrary ffmpegLibrary2 = ffmpeg;
            Intrinsics.checkNotNull(ffmpegLibrary2);
            // Passes the URL, the RTSP mode and the fixed third argument 3 to the library.
            ffmpegLibrary2.play(rtspString, rtspMode, 3);
        }
        if (renderMode == DecoderType.LIVE555_NALS_THEN_HW_DECODER) {
            live555 = new Live555Wrapper();
            live555.surface = holder.getSurface();
            // surfaceDestroyed stops the wrapper only when this flag is set, and this path always
            // sets it.
            live555.decodeToSurface = true;
            if (previewCallback != null) {
                Live555Wrapper live555Wrapper = live555;
                Intrinsics.checkNotNull(live555Wrapper);
                live555Wrapper.frameListener = previewCallback;
            }
            Live555Wrapper live555Wrapper2 = live555;
            Intrinsics.checkNotNull(live555Wrapper2);
            String startTime = absStartTime;
            // A null start time throws a NullPointerException here, so the worker thread is never
            // configured or started.
            Intrinsics.checkNotNull(startTime);
            // All four worker fields are assigned before start(), so they are in place when the
            // thread begins to run.
            RtspThread clientThread = live555Wrapper2.worker;
            clientThread.url = rtspString;
            clientThread.rtspMode = rtspMode;
            clientThread.autoReconnect = autoReconnect;
            clientThread.absStartTime = startTime;
            clientThread.start();
        }
        if (renderMode == DecoderType.NALS_THEN_HW_DECODER) {
            // Uses streamWidth and streamHeight as they stand now; if they are still 0, the
            // decoder is built with a 0 by 0 size.
            hardwareDecoder = new VideoDecoder(streamWidth, streamHeight, holder.getSurface(), null);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
        DecoderType decoderType = renderMode;
        // For either library mode, both references are checked, so whichever library exists is
        // stopped. FFmpeg is stopped only when its state equals 3, and Live555 only when
        // decodeToSurface is set.
        if (decoderType == DecoderType.FFMPEG_NALS_THEN_HW_DECODER || decoderType == DecoderType.LIVE555_NALS_THEN_HW_DECODER) {
            FFmpegLibrary ffmpegLibrary = ffmpeg;
            if (ffmpegLibrary != null) {
                Intrinsics.checkNotNull(ffmpegLibrary);
                if (ffmpegLibrary.state == 3) {
                    FFmpegLibrary ffmpegLibrary2 = ffmpeg;
                    Intrinsics.checkNotNull(ffmpegLibrary2);
                    ffmpegLibrary2.stop();
                }
            }
            Live555Wrapper live555Wrapper = live555;
            if (live555Wrapper != null) {
                Intrinsics.checkNotNull(live555Wrapper);
                if (live555Wrapper.decodeToSurface) {
                    Live555Wrapper live555Wrapper2 = live555;
                    Intrinsics.checkNotNull(live555Wrapper2);
                    live555Wrapper2.stop();
                }
            }
        }
        if (renderMode == DecoderType.NALS_THEN_HW_DECODER) {
            VideoDecoder videoDecoder = hardwareDecoder;
            // Throws a NullPointerException if no decoder was created, for example when the render
            // mode changed after surfaceCreated ran.
            Intrinsics.checkNotNull(videoDecoder);
            videoDecoder.stop();
        }
    }
}
