package app.encoder;

/**
 * Callbacks for encoder output: frames, config data, key frames, chunks and errors.
 */
public interface EncoderListener {

    void onFrameEncoded(byte[] data, boolean keyFrame, long timeStamp);

    void onConfigData(byte[] data);

    void onError(String msg);

    void onKeyFrame(byte[] data);

    void onDataChunk(byte[] data);

}
