package app.player;

/**
 * Receives each decoded frame of an RTSP source: its bytes, size and plane layout.
 */
public interface VideoFrameListener {
    void onFrame(byte[] data, int width, int height, ColorFormat format);
}
