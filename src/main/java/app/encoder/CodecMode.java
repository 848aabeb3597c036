/*
 * Names the two directions a codec can run in: encode and decode.
 */
package app.encoder;

public enum CodecMode {
    Encode,
    Decode
}
