/*
 * Starts the encoder manager's stream. In mode 0 it first waits for both encoder parameter sets to
 * exist, restarting the encoder between polls. It runs as a zero-argument Kotlin function that
 * returns Unit, and its mode is fixed at construction.
 */
package app.encoder2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.recorder.StreamEncoder;

public final class ConnectionRetryTask extends Lambda implements Function0 {
    public final int mode;
    public final EncoderViewModel owner;

    @Override
    public final Object invoke() {
        switch(this.mode) {
            case 0: {
                // Wait for the encoder configuration, restarting the encoder between attempts
                int attempt = 1;
                while (true) {
                    EncoderViewModel model = this.owner;
                    // While data is missing, attempts 1 to 4 each sleep 250 ms and restart the
                    // encoder. On attempt 5 the stream starts anyway, so the wait stays near one
                    // second plus restart time.
                    if (model.getEncoderManager().spsData != null && model.getEncoderManager().ppsData != null
                            || attempt >= 5) {
                        model.getEncoderManager().startStream();
                        return Unit.INSTANCE;
                    }
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException interrupted) {
                        throw ConnectionRetryTask.<RuntimeException>rethrow(interrupted);
                    }
                    StreamEncoder streamProcessor = model.streamProcessor;
                    // Throws if the stream processor is absent, which ends the wait without
                    // starting the stream.
                    Intrinsics.checkNotNull(streamProcessor);
                    streamProcessor.restartEncoder();
                    attempt++;
                }
            }
            // Any mode other than 0 starts the stream at once, without checking the parameter
            // sets.
            default:
                this.owner.getEncoderManager().startStream();
                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public ConnectionRetryTask(EncoderViewModel owner, int mode) {
        super(0);
        this.mode = mode;
        this.owner = owner;
    }
}
