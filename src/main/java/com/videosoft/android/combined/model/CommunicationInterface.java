package com.videosoft.android.combined.model;

/** Callbacks of a protocol socket (app.socket.SocketConnection) to its owner. */
public interface CommunicationInterface {
    void connected() throws Exception;

    void connectionFailed();

    void socketError();

    void keepAlive();

    void receivedMessage(short msgType, byte[] data, int length) throws Exception;
}
