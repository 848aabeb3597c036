// Stand-in for uk.org.videosoft.rtsplib.FFmpegLibrary, part of the maker's native RTSP/FFmpeg library
// (not to be had here). It opens no stream: play() and startStream() deliver frames of a generated
// picture (moving colour bars, I420) to frameListener, and show them in outputView, until stop().
package uk.org.videosoft.rtsplib;

import android.graphics.Bitmap;
import android.view.Surface;
import android.widget.ImageView;

import app.player.ColorFormat;
import app.player.VideoFrameListener;

public final class FFmpegLibrary {
    static final int WIDTH = 640;
    static final int HEIGHT = 480;
    private static final int[] BARS_ARGB = {0xFFEBEBEB, 0xFFEBEB10, 0xFF10EBEB, 0xFF10EB10, 0xFFEB10EB, 0xFFEB1010, 0xFF1010EB, 0xFF101010};
    private static final int[][] BARS_YUV = {{235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
            {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};

    public VideoFrameListener frameListener;
    public ImageView outputView;
    public Surface surface;
    /** The last picture shown in outputView. */
    public Bitmap bitmap;
    public boolean usemc = true;
    public boolean software;
    /** The decode mode given to play() while playing; 0 once stopped. */
    public volatile int state;
    private volatile Thread thread;

    public void play(String url, int transport, int mode) {
        run(mode, WIDTH, HEIGHT);
    }

    public static void startStream(FFmpegLibrary library, String url, Boolean enabled, Boolean ready, Boolean active, int width, int height) {
        library.run(2, width > 0 ? width : WIDTH, height > 0 ? height : HEIGHT);
    }

    public void stop() {
        state = 0;
        thread = null;
    }

    private synchronized void run(int mode, int width, int height) {
        state = mode;
        thread = new Thread(() -> {
            for (int n = 0; state != 0 && thread == Thread.currentThread(); n++) {
                VideoFrameListener listener = frameListener;
                if (listener != null) listener.onFrame(picture(width, height, n), width, height, ColorFormat.I420);
                ImageView view = outputView;
                if (view != null) {
                    int[] argb = new int[width * height];
                    for (int x = 0; x < width; x++) argb[x] = BARS_ARGB[bar(x, width, n)];
                    for (int y = 1; y < height; y++) System.arraycopy(argb, 0, argb, y * width, width);
                    Bitmap shown = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
                    view.post(() -> view.setImageBitmap(bitmap = shown));
                }
                try {
                    Thread.sleep(66);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "FFmpegLibrary");
        thread.start();
    }

    static int bar(int x, int width, int n) {
        return ((x + 4 * n) % width) * 8 / width;
    }

    /** Frame n of the moving colour bars, I420. */
    static byte[] picture(int width, int height, int n) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        byte[] out = new byte[width * height + 2 * cw * ch];
        for (int x = 0; x < width; x++) out[x] = (byte) BARS_YUV[bar(x, width, n)][0];
        for (int y = 1; y < height; y++) System.arraycopy(out, 0, out, y * width, width);
        int u = width * height, v = u + cw * ch;
        for (int x = 0; x < cw; x++) {
            out[u + x] = (byte) BARS_YUV[bar(2 * x, width, n)][1];
            out[v + x] = (byte) BARS_YUV[bar(2 * x, width, n)][2];
        }
        for (int y = 1; y < ch; y++) {
            System.arraycopy(out, u, out, u + y * cw, cw);
            System.arraycopy(out, v, out, v + y * cw, cw);
        }
        return out;
    }
}
