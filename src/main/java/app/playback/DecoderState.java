/*
 * Holds the flags shared between VideoDecoder.stop and the DrainOutputCoroutine that drains the
 * same MediaCodec.
 */
package app.playback;

import android.media.MediaCodec;

import kotlin.jvm.internal.Intrinsics;

public final class DecoderState {
    public final MediaCodec decoder;
    public final VideoDecoder owner;
    /**
     * formatPending and renderPending arm and carry the one-shot first-frame signal that the drain
     * loop posts.
     */
    public boolean formatPending;
    public boolean stopped;
    public boolean renderPending;
    public long pendingPtsUs;
    public final MediaCodec.BufferInfo bufferInfo;

    public DecoderState(MediaCodec decoder, VideoDecoder owner) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        this.decoder = decoder;
        this.owner = owner;
        this.formatPending = true;
        this.bufferInfo = new MediaCodec.BufferInfo();
    }
}
