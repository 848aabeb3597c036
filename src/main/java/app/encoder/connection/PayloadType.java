/*
 * Lists the frame, audio and GPS payload kinds with codes 0 to 6.
 */
package app.encoder.connection;

/**
 * Payload types
 */
public enum PayloadType {
    IFRAME(0),
    PFRAME(1),
    AUDIO(2),
    GPS(3),
    GPSNONE(4),
    GPSBINARY(5),
    GPSDELTA(6);

    PayloadType(int value) {
    }
}
