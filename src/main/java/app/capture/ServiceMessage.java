/*
 * Lists the commands a BackgroundService handler matches by ordinal, so reordering the constants
 * changes their meaning.
 */
package app.capture;

public enum ServiceMessage {
    GoGoGo,
    StopStopStop,
    ProfileChangeMessage,
    CameraChangeMessage
}
