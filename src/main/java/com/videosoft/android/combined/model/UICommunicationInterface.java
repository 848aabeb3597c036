/*
 * Only capabilitiesRequested, setCurrentProfileIndex and restartConnection have no default, so
 * every implementer must supply these three. Each of the other callbacks ignores its arguments
 * unless the implementer overrides it.
 */
package com.videosoft.android.combined.model;

/** What the encoder's connection reports to its view model; a service without a screen leaves the defaults. */
public interface UICommunicationInterface {
    default void connected() {
    }

    default void connectionFailed(String uniqueID) {
    }

    default void socketError() {
    }

    default void showTextMessage(String msg) {
    }

    default void connectionAcknowledged(String fepuID, boolean viewerConnectedFlag) {
    }

    /**
     * BackgroundService handles this by sending its capabilities for the given fepuID.
     */
    void capabilitiesRequested(String fepuID);

    default void setCurrentCameraId(int cameraId) {
    }

    void setCurrentProfileIndex(int profileIndex);

    default void isViewerConnected(boolean viewerConnectedFlag) {
    }

    default void updateDisconnectionUI() {
    }

    /**
     * BackgroundService handles this by posting a restart to its handler.
     */
    void restartConnection();

    default void restartConnectionFromTimer() {
    }

    default void receivedAudioFrame(byte[] frame, long timeStamp) {
    }

    default void receivedAudio(short[] samples) {
    }

    default void processSettings(String configString) {
    }

    default void receivedMessage(short msgType, byte[] data, int length) {
    }

    default void onPong(short value) {
    }
}
