// Stand-in for com.videosoft.android.encoder.videoprocessing.VideoProcessingThread's companion, whose
// function is the maker's native video-processing library (not to be had here): the same pixel work
// in Java.
package com.videosoft.android.encoder.videoprocessing;

public final class VideoProcessingThread {
    private VideoProcessingThread() {
    }

    public static final class Companion {
        /**
         * source holds a camera YUV_420_888 image's three planes back to back, rows unpadded: Y, then
         * U and V either as quarter planes or, when each is about half the luma size, interleaved
         * (pixel stride 2). Crops the centred cropWidth x cropHeight rectangle, turns it clockwise by
         * rotation degrees and writes it to out as I420 (cropHeight x cropWidth when turned by 90 or
         * 270). The scratch buffers the native code took are not needed. Returns 0, or -1 on failure.
         */
        public int YUV420888toI420ForBodyCamBigRearLen(byte[] source, byte[] scratch1, byte[] scratch2, int width, int height,
                                                        int cropWidth, int cropHeight, int rotation, byte[] out) {
            try {
                int luma = width * height, chroma = (source.length - luma) / 2;
                byte[] src = source;
                int format = Pixels.I420;
                if (chroma > luma * 3 / 8) {
                    // Interleaved planes: the U plane's bytes read U V U V ..., as NV12.
                    src = new byte[luma + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
                    System.arraycopy(source, 0, src, 0, luma);
                    System.arraycopy(source, luma, src, luma, Math.min(chroma, src.length - luma));
                    if (chroma < src.length - luma) src[src.length - 1] = source[luma + chroma + chroma - 1];
                    format = Pixels.NV12;
                }
                boolean turned = rotation == 90 || rotation == 270;
                Pixels.convert(src, format, width, height, (width - cropWidth) / 2 & ~1, (height - cropHeight) / 2 & ~1,
                        cropWidth, cropHeight, rotation, out, Pixels.I420, turned ? cropHeight : cropWidth, turned ? cropWidth : cropHeight);
                return 0;
            } catch (RuntimeException e) {
                return -1;
            }
        }
    }
}
