package app.image;

import android.graphics.ImageFormat;
import android.graphics.Rect;

import app.camera.ScaleMode;

/** Crop and rotation of YUV 4:2:0 frames (NV21/NV12 or I420 layout: a luma plane, then chroma). */
public final class ImageProcessor {
    private ImageProcessor() {
    }

    /** The centred part of an inWidth x inHeight frame that has the aspect ratio of outWidth x outHeight. */
    public static Rect getCropRect(int inWidth, int inHeight, int outWidth, int outHeight, ScaleMode scale) {
        int width = inWidth;
        int height = inHeight;
        if (outWidth > 0 && outHeight > 0) {
            if ((long) inWidth * outHeight > (long) inHeight * outWidth) {
                width = (int) ((long) inHeight * outWidth / outHeight);
            } else {
                height = (int) ((long) inWidth * outHeight / outWidth);
            }
        }
        // The margins are kept multiples of 4 so each side's is even and the frame is 2 * left + width wide.
        int dx = (inWidth - width + 3) & ~3;
        int dy = (inHeight - height + 3) & ~3;
        return new Rect(dx / 2, dy / 2, inWidth - dx / 2, inHeight - dy / 2);
    }

    /** As getCropRect, for a frame that is turned by 90 or 270 degrees afterwards. */
    public static Rect getRotatedCropRect(int inWidth, int inHeight, int outWidth, int outHeight, ScaleMode scale) {
        return getCropRect(inWidth, inHeight, outHeight, outWidth, scale);
    }

    /**
     * Copies the rect out of a full frame. inputFormat 17 (NV21) and 35 (YUV_420_888 as I420) keep
     * their layout; the frame's size is taken from the plane's length and the rect's origin.
     */
    public static byte[] cropPlanes(Rect rect, byte[] plane, int inputFormat) {
        int frameWidth = rect.left * 2 + rect.width();
        int frameHeight = rect.top * 2 + rect.height();
        if (plane == null || (rect.left == 0 && rect.top == 0)) {
            return plane;
        }
        int width = rect.width();
        int height = rect.height();
        byte[] out = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            System.arraycopy(plane, (rect.top + row) * frameWidth + rect.left, out, row * width, width);
        }
        int frameLuma = frameWidth * frameHeight;
        int luma = width * height;
        if (inputFormat == ImageFormat.NV21) {
            for (int row = 0; row < height / 2; row++) {
                System.arraycopy(plane, frameLuma + (rect.top / 2 + row) * frameWidth + rect.left, out, luma + row * width, width);
            }
        } else {
            int frameChroma = frameLuma / 4;
            int chroma = luma / 4;
            for (int p = 0; p < 2; p++) {
                for (int row = 0; row < height / 2; row++) {
                    System.arraycopy(plane, frameLuma + p * frameChroma + (rect.top / 2 + row) * (frameWidth / 2) + rect.left / 2,
                            out, luma + p * chroma + row * (width / 2), width / 2);
                }
            }
        }
        return out;
    }

    /** Turns a width x height NV21 frame clockwise by 90 degrees (the result is height x width). */
    public static byte[] rotateBy90(int width, int height, byte[] data) {
        return rotate(width, height, data, true);
    }

    /** Turns a width x height NV21 frame clockwise by 270 degrees (the result is height x width). */
    public static byte[] rotateBy270(int width, int height, byte[] data) {
        return rotate(width, height, data, false);
    }

    private static byte[] rotate(int width, int height, byte[] data, boolean clockwise) {
        byte[] out = new byte[data.length];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int srcX = clockwise ? x : width - 1 - x;
                int srcY = clockwise ? height - 1 - y : y;
                out[i++] = data[srcY * width + srcX];
            }
        }
        int luma = width * height;
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                int srcX = clockwise ? x : width / 2 - 1 - x;
                int srcY = clockwise ? height / 2 - 1 - y : y;
                int src = luma + srcY * width + srcX * 2;
                out[i++] = data[src];
                out[i++] = data[src + 1];
            }
        }
        return out;
    }
}
