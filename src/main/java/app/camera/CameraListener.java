/*
 * Receives what a camera source produces: raw Image objects with rotation and scale mode, encoded
 * or raw frame bytes, and a stop notice.
 */
package app.camera;

import android.media.Image;

import app.recorder.ColorFormat;

public interface CameraListener {
    public void onImage(Image image, int rotation, ScaleMode scaleMode);

    public void onEncodedFrame(int width, int height, int rotation, long timestamp, ColorFormat colorFormat, boolean stale, byte[] data);

    public void onFrameBuffer(int width, int height, ColorFormat colorFormat, byte[] data);

    public void onFrame(int width, int height, int rotation, long timestamp, ColorFormat colorFormat, byte[] data);

    public void onStop();
}
