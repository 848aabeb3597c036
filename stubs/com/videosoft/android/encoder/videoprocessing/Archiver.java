// Stand-in for com.videosoft.android.encoder.videoprocessing.Archiver's companion, whose functions are
// the maker's native video-processing library (not to be had here): the same pixel work in Java.
// Each conversion scales and turns a frame of inWidth x inHeight clockwise by rotation degrees into
// out, a frame of outWidth x outHeight; the scratch buffers the native code took are not needed.
// Returns 0, or -1 when the buffers do not fit the sizes. getInstance gives the app's archiver
// singleton (StreamArchiver.instance).
package com.videosoft.android.encoder.videoprocessing;

import android.content.Context;

import app.recorder.StreamArchiver;

import com.videosoft.android.encoder.model.EncoderSettings;

public final class Archiver {
    private Archiver() {
    }

    public static final class Companion {
        public StreamArchiver getInstance(EncoderSettings settings, Context context) {
            synchronized (StreamArchiver.class) {
                if (StreamArchiver.instance == null) StreamArchiver.instance = new StreamArchiver(context);
                return StreamArchiver.instance;
            }
        }

        public int I420ScaleAndRotate(byte[] src, byte[] scratch1, byte[] scratch2, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out) {
            return convert(src, Pixels.I420, inWidth, inHeight, outWidth, outHeight, rotation, out, Pixels.I420);
        }

        public int I420ToNV12ScaleAndRotate(byte[] src, byte[] scratch1, byte[] scratch2, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out) {
            return convert(src, Pixels.I420, inWidth, inHeight, outWidth, outHeight, rotation, out, Pixels.NV12);
        }

        public int NV12ToI420Rotate(byte[] src, byte[] scratch1, byte[] scratch2, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out) {
            return convert(src, Pixels.NV12, inWidth, inHeight, outWidth, outHeight, rotation, out, Pixels.I420);
        }

        public int NV12Rotate(byte[] src, byte[] scratch1, byte[] scratch2, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out) {
            return convert(src, Pixels.NV12, inWidth, inHeight, outWidth, outHeight, rotation, out, Pixels.NV12);
        }

        public int NV21ToI420Rotate(byte[] src, byte[] scratch1, byte[] scratch2, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out) {
            return convert(src, Pixels.NV21, inWidth, inHeight, outWidth, outHeight, rotation, out, Pixels.I420);
        }

        public int NV21ToNV12Rotate(byte[] src, byte[] scratch1, byte[] scratch2, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out) {
            return convert(src, Pixels.NV21, inWidth, inHeight, outWidth, outHeight, rotation, out, Pixels.NV12);
        }

        private static int convert(byte[] src, int srcFormat, int inWidth, int inHeight, int outWidth, int outHeight, int rotation, byte[] out, int outFormat) {
            try {
                Pixels.convert(src, srcFormat, inWidth, inHeight, 0, 0, inWidth, inHeight, rotation, out, outFormat, outWidth, outHeight);
                return 0;
            } catch (RuntimeException e) {
                return -1;
            }
        }
    }
}
