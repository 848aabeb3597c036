/*
 * Static helpers for turning frames into bitmaps and picking a capture size. toBitmap converts a
 * raw frame into ARGB_8888 pixels using fixed-point math, reading chroma according to the format.
 * chooseOptimalSize scans the sizes once, tracking the largest area and the sizes that fit, then
 * picks the smallest fitting one.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import app.recorder.ColorFormat;

/** Frames to bitmaps (snapshots) and the camera's capture size. */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** An ARGB bitmap of a YUV 4:2:0 (NV21, NV12, I420, YV12) or RGBA frame; null for other formats. */
    public static Bitmap toBitmap(int width, int height, ColorFormat format, byte[] data) {
        // Null data or a non-positive size returns null before anything is allocated.
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        // The RGBA path has no length check, so data shorter than 4 * width * height throws
        // ArrayIndexOutOfBoundsException.
        int[] pixels = new int[width * height];
        int luma = width * height;
        if (format == ColorFormat.RGBA) {
            for (int i = 0; i < pixels.length; i++) {
                // Input bytes are R, G, B, A; the alpha byte moves to the top of the int to form
                // ARGB.
                pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16 | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        // A 4:2:0 frame needs the luma plane plus half as much chroma, so 640x480 needs 460800
        // bytes.
        if (data.length < luma * 3 / 2) {
            return null;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int u;
                int v;
                // c indexes a quarter-size chroma plane (I420, YV12), and pair indexes an
                // interleaved chroma row (NV21, NV12). For x 5, y 3 and width 8, c is 6 and pair
                // is luma + 12.
                int c = (y / 2) * (width / 2) + x / 2;
                int pair = luma + (y / 2) * width + (x & ~1);
                switch (format) {
                    case NV21:
                        v = data[pair] & 0xff;
                        u = data[pair + 1] & 0xff;
                        break;
                    case NV12:
                        u = data[pair] & 0xff;
                        v = data[pair + 1] & 0xff;
                        break;
                    case I420:
                        u = data[luma + c] & 0xff;
                        v = data[luma + luma / 4 + c] & 0xff;
                        break;
                    case YV12:
                        v = data[luma + c] & 0xff;
                        u = data[luma + luma / 4 + c] & 0xff;
                        break;
                    // Any other format returns null at the first pixel.
                    default:
                        return null;
                }
                // Luma below 16 counts as 16. Values are scaled by 1024, so the shift by 10 in
                // clamp brings them back to 0..255.
                int yy = Math.max(0, (data[y * width + x] & 0xff) - 16) * 1192;
                int r = clamp(yy + 1634 * (v - 128));
                int g = clamp(yy - 833 * (v - 128) - 400 * (u - 128));
                int b = clamp(yy + 2066 * (u - 128));
                pixels[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value >> 10));
    }

    /**
     * The smallest choice at least width x height; with sameAspect, among those of the aspect
     * ratio of aspectWidth x aspectHeight when there are any. Without a large enough one, the
     * largest choice.
     */
    public static Size chooseOptimalSize(Size[] choices, int width, int height, boolean sameAspect, int aspectWidth, int aspectHeight) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> sameRatio = new ArrayList<>();
        // choices must not be empty; choices[0] throws on an empty array.
        Size largest = choices[0];
        for (Size size : choices) {
            // Areas are compared as long so large sizes cannot overflow int.
            if ((long) size.getWidth() * size.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (size.getWidth() >= width && size.getHeight() >= height) {
                bigEnough.add(size);
                // Cross-multiplying compares ratios without division; 1920x1080 against 16x9 gives
                // 17280 on both sides.
                if ((long) size.getWidth() * aspectHeight == (long) size.getHeight() * aspectWidth) {
                    sameRatio.add(size);
                }
            }
        }
        List<Size> candidates = sameAspect && !sameRatio.isEmpty() ? sameRatio : bigEnough;
        Size best = null;
        for (Size size : candidates) {
            // The strict less-than keeps the first of several sizes with equal area.
            if (best == null || (long) size.getWidth() * size.getHeight() < (long) best.getWidth() * best.getHeight()) {
                best = size;
            }
        }
        // When no size reaches width x height, the largest area is returned.
        return best != null ? best : largest;
    }
}
