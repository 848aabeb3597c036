package app.encoder;

/**
 * Callbacks for encoder output: frames, the parameter sets (SPS, PPS, VPS) and errors.
 */
public interface EncoderListener {

    void onFrameEncoded(byte[] data, boolean keyFrame, long timeStamp);

    void onSps(byte[] data);

    void onError(String msg);

    void onPps(byte[] data);

    void onVps(byte[] data);

}
