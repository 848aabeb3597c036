/*
 * A zero-argument function object whose invoke picks its work from mode. Mode 0 blocks the calling
 * thread, fetches an archiver for the connection's settings and context, stores it on the
 * connection and starts archiving. Any other mode calls startStream. Every throwable escapes
 * unchanged.
 */
package app.encoder.connection;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import app.recorder.StreamArchiver;

import com.videosoft.android.encoder.videoprocessing.Archiver;

/**
 * Mode 0 starts camera archiving after a delay; other modes run the connection's pending action
 */
public final class ConnectionTask extends Lambda implements Function0 {

    public final int mode;
    public final EncoderConnection connection;

    public ConnectionTask(int mode, EncoderConnection connection) {
        super(0);
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        try {
            switch (mode) {
                case 0: {
                    EncoderConnection encoderConnection = this.connection;
                    // The sleep runs on whichever thread calls invoke; an interrupt here surfaces
                    // as the InterruptedException itself.
                    Thread.sleep(5000L);
                    // The camera number passed is the enum ordinal plus one, so the first constant
                    // gives 1. The archiver is stored on the connection before startArchiving
                    // runs.
                    Archiver.Companion companion = StreamArchiver.archiver;
                    (encoderConnection.archiver = companion.getInstance(encoderConnection.settings, encoderConnection.context))
                            .startArchiving(encoderConnection.settings.getCurrentCamera().ordinal() + 1, encoderConnection);
                    return Unit.INSTANCE;
                }
                default:
                    this.connection.startStream();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws checked exceptions past invoke's signature without wrapping them. It never returns,
     * so the throw at the call site only satisfies the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
