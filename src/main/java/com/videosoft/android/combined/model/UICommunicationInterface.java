package com.videosoft.android.combined.model;

/** What the encoder's connection reports to its view model. */
public interface UICommunicationInterface {
    void connected();

    void connectionFailed(String uniqueID);

    void socketError();

    void showTextMessage(String msg);

    void connectionAcknowledged(String fepuID, boolean viewerConnectedFlag);

    void capabilitiesRequested(String fepuID);

    void setCurrentCameraId(int cameraId);

    void setCurrentProfileIndex(int profileIndex);

    void isViewerConnected(boolean viewerConnectedFlag);

    void updateDisconnectionUI();

    void restartConnection();

    void restartConnectionFromTimer();

    void receivedAudioFrame(byte[] frame, long timeStamp);

    void ReceivedAudio(short[] samples);

    void processSettings(String configString);

    void receivedMessage_6nYkbgI(short msgType, byte[] data, int length);

    void onPong_xj2QHRw(short value);
}
