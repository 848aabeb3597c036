/*
 * Holds a shared MediaMuxer, its start time and a lock guarding them; the constructor only checks
 * that context is non-null and creates the lock.
 */
package app.recorder;

import android.content.Context;
import android.media.MediaMuxer;

import java.util.concurrent.locks.ReentrantLock;

public final class MuxerHolder {
    public MediaMuxer muxer;
    public long startTimeUs;
    public final ReentrantLock lock;

    public MuxerHolder(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.lock = new ReentrantLock();
    }
}
