package net.valroza;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The helper camera's link (port 7878): BackgroundWorker(8) connects it and reads its JSON replies,
 * SocketConnection sends and closes it.
 */
public final class OutputSocket {
    public String hostname;
    public String port;
    public SocketConnection owner;
    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public volatile boolean connected;
    public volatile boolean stopped;

    public String getHost() {
        return hostname;
    }

    public Socket socket() {
        return socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public SocketConnection connection() {
        return owner;
    }

    public SocketConnection getConnection() {
        return owner;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isOpen() {
        return connected && !stopped && socket != null && !socket.isClosed();
    }

    public void write(byte[] data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }
}
