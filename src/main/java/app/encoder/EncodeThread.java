/*
 * Runs a VideoEncoder's codec loop on its own thread, named Hardware Encoder, and feeds it from a
 * queue of YUV frames.
 */
package app.encoder;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.BlockingQueue;

public final class EncodeThread extends Thread {
    public final VideoEncoder encoder;
    public final BlockingQueue yuvQueue;

    public EncodeThread(BlockingQueue yuvQueue, VideoEncoder encoder) {
        Intrinsics.checkNotNullParameter(yuvQueue, "YUV_queue");
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        this.yuvQueue = yuvQueue;
        this.encoder = encoder;
        this.setName("Hardware Encoder");
    }

    @Override
    public final void run() {
        // Any error or exception from the codec loop ends the thread without being reported.
        try {
            this.encoder.runCodec(this.yuvQueue);
        } catch (Throwable ignored) {
        }
    }
}
