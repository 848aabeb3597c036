/*
 * Names the two kinds of service: screen sharing and background.
 */
package app.ui;

public enum ServiceKind {
    ScreenShare, BackgroundService
}
