// Part of the stand-in for the maker's native video-processing library (libvideosoftscaler and its
// kin, not to be had here): the pixel work Archiver, Scale and VideoProcessingThread share, in Java.
// Crop, rotate clockwise and scale (nearest pixel) in one pass, between YUV and RGB layouts.
package com.videosoft.android.encoder.videoprocessing;

final class Pixels {
    static final int I420 = 0, YV12 = 1, NV12 = 2, NV21 = 3, RGBA = 4, RGB = 5, YUYV = 6;

    private Pixels() {
    }

    /**
     * Writes into dst (layout dstFormat, outWidth x outHeight) the rectangle (cropX, cropY, cropWidth,
     * cropHeight) of src (layout srcFormat, width x height), turned clockwise by rotation degrees and
     * scaled to fill dst. dstFormat is one of the YUV layouts.
     */
    static void convert(byte[] src, int srcFormat, int width, int height, int cropX, int cropY, int cropWidth, int cropHeight,
                        int rotation, byte[] dst, int dstFormat, int outWidth, int outHeight) {
        boolean turned = rotation == 90 || rotation == 270;
        int rotatedWidth = turned ? cropHeight : cropWidth, rotatedHeight = turned ? cropWidth : cropHeight;
        int outChromaWidth = (outWidth + 1) / 2, outChromaHeight = (outHeight + 1) / 2;
        int outLuma = outWidth * outHeight;
        int[] yuv = new int[3];
        for (int y = 0; y < outHeight; y++) {
            int ry = (int) ((long) y * rotatedHeight / outHeight);
            for (int x = 0; x < outWidth; x++) {
                int rx = (int) ((long) x * rotatedWidth / outWidth);
                int cx = rx, cy = ry;
                if (rotation == 90) {
                    cx = ry;
                    cy = cropHeight - 1 - rx;
                } else if (rotation == 180) {
                    cx = cropWidth - 1 - rx;
                    cy = cropHeight - 1 - ry;
                } else if (rotation == 270) {
                    cx = cropWidth - 1 - ry;
                    cy = rx;
                }
                read(src, srcFormat, width, height, cropX + cx, cropY + cy, yuv);
                dst[y * outWidth + x] = (byte) yuv[0];
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * outChromaWidth + x / 2;
                    int uv = outLuma + 2 * c;
                    if (dstFormat == NV12 || dstFormat == NV21) {
                        dst[uv] = (byte) yuv[dstFormat == NV12 ? 1 : 2];
                        dst[uv + 1] = (byte) yuv[dstFormat == NV12 ? 2 : 1];
                    } else {
                        int plane = outChromaWidth * outChromaHeight;
                        dst[outLuma + c] = (byte) yuv[dstFormat == I420 ? 1 : 2];
                        dst[outLuma + plane + c] = (byte) yuv[dstFormat == I420 ? 2 : 1];
                    }
                }
            }
        }
    }

    /** Y, U and V (0..255) of the pixel at (x, y). */
    private static void read(byte[] src, int format, int width, int height, int x, int y, int[] yuv) {
        int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2, luma = width * height;
        int c = (y / 2) * chromaWidth + x / 2;
        switch (format) {
            case RGBA:
            case RGB: {
                int p = (y * width + x) * (format == RGBA ? 4 : 3);
                int r = src[p] & 0xFF, g = src[p + 1] & 0xFF, b = src[p + 2] & 0xFF;
                yuv[0] = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[1] = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                yuv[2] = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                return;
            }
            case YUYV: {
                int p = (y * width + (x & ~1)) * 2;
                yuv[0] = src[(y * width + x) * 2] & 0xFF;
                yuv[1] = src[p + 1] & 0xFF;
                yuv[2] = src[p + 3] & 0xFF;
                return;
            }
            case NV12:
            case NV21: {
                int uv = luma + 2 * c;
                yuv[0] = src[y * width + x] & 0xFF;
                yuv[1] = src[format == NV12 ? uv : uv + 1] & 0xFF;
                yuv[2] = src[format == NV12 ? uv + 1 : uv] & 0xFF;
                return;
            }
            default: {
                int plane = chromaWidth * chromaHeight;
                yuv[0] = src[y * width + x] & 0xFF;
                yuv[1] = src[luma + (format == I420 ? 0 : plane) + c] & 0xFF;
                yuv[2] = src[luma + (format == I420 ? plane : 0) + c] & 0xFF;
            }
        }
    }
}
