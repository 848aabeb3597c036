// Stand-in for com.videosoft.android.encoder.videoprocessing.Scale, whose conversion is the maker's
// native video-processing library (libvideosoftscaler, not to be had here): the same pixel work in
// Java. convert scales a frame between the RGB and YUV layouts (nearest pixel whatever the type);
// it gives null for a layout it cannot write or read.
package com.videosoft.android.encoder.videoprocessing;

import app.recorder.ColorFormat;

public final class Scale {
    public static Scale instance0;
    public static Scale instance1;
    public static Scale instance2;
    public static Scale instance3;
    public static boolean nativeLoaded;
    public static final Factory factory = new Factory();

    public final int type;

    public Scale(int type) {
        this.type = type;
    }

    /** buffer: working space the native code took; not needed here. */
    public byte[] convert(byte[] src, int inWidth, int inHeight, ColorFormat inFormat, int outWidth, int outHeight, ColorFormat outFormat, int[] buffer) {
        int from = layout(inFormat), to = layout(outFormat);
        if (from < 0 || to < 0 || to > Pixels.NV21) return null;
        byte[] out = new byte[outWidth * outHeight + 2 * ((outWidth + 1) / 2) * ((outHeight + 1) / 2)];
        Pixels.convert(src, from, inWidth, inHeight, 0, 0, inWidth, inHeight, 0, out, to, outWidth, outHeight);
        return out;
    }

    private static int layout(ColorFormat format) {
        switch (format) {
            case I420: return Pixels.I420;
            case YV12: return Pixels.YV12;
            case NV12: return Pixels.NV12;
            case NV21: return Pixels.NV21;
            case RGBA: return Pixels.RGBA;
            case RGB: return Pixels.RGB;
            case YUYV: return Pixels.YUYV;
            default: return -1;
        }
    }

    /** One Scale per type 0..3, made on first use. */
    public static final class Factory {
        public synchronized Scale create(int type) {
            if (type == 0) return instance0 != null ? instance0 : (instance0 = new Scale(0));
            if (type == 1) return instance1 != null ? instance1 : (instance1 = new Scale(1));
            if (type == 2) return instance2 != null ? instance2 : (instance2 = new Scale(2));
            if (type == 3) return instance3 != null ? instance3 : (instance3 = new Scale(3));
            return null;
        }
    }
}
