package app.socket;

import app.capture.BackgroundWorker;

import com.videosoft.android.combined.model.CommunicationInterface;
import com.videosoft.android.combined.model.ConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A framed protocol connection to the server. connect() starts BackgroundWorker(6), which opens
 * the plain or TLS socket per connectionType and reads frames, handing them to
 * communicationInterface.
 */
public class SocketConnection {
    public volatile boolean connecting;
    public volatile Socket socket;

    public volatile boolean connected;
    public volatile boolean closed;
    public CommunicationInterface communicationInterface;
    public ConnectionType connectionType;
    public String hostname;
    public String port;
    public volatile boolean autoReconnect;
    public InputStream inputStream;
    public OutputStream outputStream;
    public long lastActivityTime;

    public void connect(String hostname, String port, ConnectionType connectionType,
                        CommunicationInterface communicationInterface, Boolean autoReconnect) {
        this.hostname = hostname;
        this.port = port;
        this.connectionType = connectionType;
        this.communicationInterface = communicationInterface;
        this.autoReconnect = autoReconnect != null && autoReconnect;
        this.closed = false;
        BackgroundWorker worker = new BackgroundWorker(6, this);
        new Thread(worker::invoke).start();
    }

    /** Reads exactly count bytes; null once the stream ends or fails (the connection is then closed). */
    public byte[] readFully(int count) {
        byte[] buffer = new byte[count];
        int offset = 0;
        try {
            while (offset < count) {
                int read = inputStream.read(buffer, offset, count - offset);
                if (read < 0) {
                    throw new IOException("end of stream");
                }
                offset += read;
            }
            return buffer;
        } catch (IOException e) {
            if (!closed) {
                closed = true;
                communicationInterface.socketError();
            }
            return null;
        }
    }

    public synchronized void sendMessage(byte[] data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
        lastActivityTime = System.currentTimeMillis();
    }

    public boolean isSocketConnected() {
        return connected && !closed;
    }

    public boolean isConnected() {
        return isSocketConnected();
    }

    public void close() {
        // a closed connection is not retried (the connect loop retries while autoReconnect is set)
        autoReconnect = false;
        closed = true;
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.toString();
        }
    }
}
