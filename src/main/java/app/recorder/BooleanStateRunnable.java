package app.recorder;

/** A kind-numbered holder AudioRecorder keeps (kind 18). */
public final class BooleanStateRunnable {
    public final int kind;

    public BooleanStateRunnable(int kind) {
        this.kind = kind;
    }
}
