package app.camera;

import android.media.Image;

import app.recorder.ColorFormat;

/**
 * onImage receives an open Image that the implementation must close, together with the sensor
 * rotation in degrees.
 */
public interface CameraListener {
    public void onImage(Image frame, int rotation, ScaleMode metadata);

    public void onEncodedFrame(int dataSize, int headerSize, int fps, long timestamp, ColorFormat colorFormat, boolean rotation, byte[] metadata);

    public void onFrameBuffer(int timestamp, int rotation, ColorFormat colorFormat, byte[] metadata);

    public void onFrame(int width, int height, int rotation, long colorFormatByte, ColorFormat colorFormat, byte[] data);

    public void onStop();
}
