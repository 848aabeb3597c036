// Stand-in for com.serenegiant.usb.UVCCamera of the UVC camera library (a device library, not to be
// had here): a camera opened on a USBMonitor device that, while previewing, delivers frames of a
// generated picture (moving colour bars) at the requested size, about 15 a second, on its own thread,
// to the frame callback: RGBX (pixel format 3) or YUV420SP as NV21 (any other).
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class UVCCamera {
    private static final int[][] BARS_RGB = {{235, 235, 235}, {235, 235, 16}, {16, 235, 235}, {16, 235, 16},
            {235, 16, 235}, {235, 16, 16}, {16, 16, 235}, {16, 16, 16}};

    private UsbDevice device;
    private int width = 640;
    private int height = 480;
    private IFrameCallback callback;
    private int pixelFormat;
    private volatile Thread preview;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        device = ctrlBlock.getDevice();
    }

    public UsbDevice getDevice() {
        return device;
    }

    /** The same sizes for YUYV (0) and MJPEG (1). */
    public List<Size> getSupportedSizeList(int frameFormat) {
        return Arrays.asList(new Size(640, 480), new Size(1280, 720), new Size(1920, 1080));
    }

    /** The listed size nearest to width x height. */
    public Size getBestSizeMatch(List<Size> sizes, int width, int height) {
        Size best = null;
        for (Size size : sizes) {
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) best = size;
        }
        return best;
    }

    public void setPreviewSize(int width, int height, int frameFormat) {
        this.width = width;
        this.height = height;
    }

    public void setPreviewTexture(SurfaceTexture texture) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        this.callback = callback;
        this.pixelFormat = pixelFormat;
    }

    public synchronized void startPreview() {
        if (preview != null) return;
        preview = new Thread(() -> {
            for (int n = 0; preview == Thread.currentThread(); n++) {
                IFrameCallback target = callback;
                if (target != null) target.onFrame(ByteBuffer.wrap(picture(n)));
                try {
                    Thread.sleep(66);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "UVCCamera");
        preview.start();
    }

    public synchronized void stopPreview() {
        preview = null;
    }

    public void destroy() {
        stopPreview();
        device = null;
    }

    private byte[] picture(int n) {
        int w = width, h = height;
        boolean rgbx = pixelFormat == 3;
        byte[] out = new byte[rgbx ? w * h * 4 : w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        for (int x = 0; x < w; x++) {
            int[] c = BARS_RGB[((x + 4 * n) % w) * 8 / w];
            if (rgbx) {
                out[4 * x] = (byte) c[0];
                out[4 * x + 1] = (byte) c[1];
                out[4 * x + 2] = (byte) c[2];
                out[4 * x + 3] = (byte) 255;
            } else {
                out[x] = (byte) ((66 * c[0] + 129 * c[1] + 25 * c[2] + 128 >> 8) + 16);
                int uv = w * h + (x & ~1);
                out[uv] = (byte) ((112 * c[0] - 94 * c[1] - 18 * c[2] + 128 >> 8) + 128);
                out[uv + 1] = (byte) ((-38 * c[0] - 74 * c[1] + 112 * c[2] + 128 >> 8) + 128);
            }
        }
        int row = rgbx ? 4 * w : w;
        for (int y = 1; y < h; y++) System.arraycopy(out, 0, out, y * row, row);
        if (!rgbx) {
            int uvRow = 2 * ((w + 1) / 2);
            for (int y = 1; y < (h + 1) / 2; y++) System.arraycopy(out, w * h, out, w * h + y * uvRow, uvRow);
        }
        return out;
    }
}
