// Stand-in for uk.org.videosoft.rtsplib.Live555Wrapper, part of the maker's native RTSP/FFmpeg library
// (not to be had here). It opens no stream: play(), run by its worker thread, delivers frames of a
// generated picture (moving colour bars, I420) to frameListener until stop().
package uk.org.videosoft.rtsplib;

import android.view.Surface;

import app.player.ColorFormat;
import app.player.RtspThread;
import app.player.VideoFrameListener;

public final class Live555Wrapper {
    public VideoFrameListener frameListener;
    public Surface surface;
    public boolean decodeToSurface;
    public volatile boolean stopped;
    public final RtspThread worker = new RtspThread(this);

    /** Runs on the worker thread until stop(). */
    public static void play(Live555Wrapper wrapper, String url, int mode, boolean autoReconnect, String startTime) {
        for (int n = 0; !wrapper.stopped; n++) {
            VideoFrameListener listener = wrapper.frameListener;
            if (listener != null) {
                listener.onFrame(FFmpegLibrary.picture(FFmpegLibrary.WIDTH, FFmpegLibrary.HEIGHT, n),
                        FFmpegLibrary.WIDTH, FFmpegLibrary.HEIGHT, ColorFormat.I420);
            }
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stop() {
        stopped = true;
    }
}
