package net.valroza;

/**
 * Callback interface for socket connection events
 */
public interface ConnectionListener {
    void onDisconnected();

    void onMessage();

    void onConnected();

    void onError();

    /** The helper camera answered: it is ready to stream. */
    void onReady();
}
