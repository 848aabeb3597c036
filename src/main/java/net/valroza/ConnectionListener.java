package net.valroza;

/**
 * Callback interface for socket connection events
 */
public interface ConnectionListener {
    void onDisconnected();

    void onMessage();

    void onConnected();

    void onError();
}
