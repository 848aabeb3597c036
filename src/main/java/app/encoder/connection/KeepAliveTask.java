/*
 * Runs on a timer against one EncoderConnection and chooses one of two jobs by mode. A nonzero
 * mode is a watchdog: while downloading it keeps refreshing lastKeepAliveTime, and once 15 seconds
 * pass without a refresh it clears keyframeRequested, marks the viewer disconnected, disconnects
 * and updates the UI. Mode zero sends a ping instead, but only when not downloading, the socket
 * has been idle for at least 10 seconds, and the connection is enabled and connected.
 */
package app.encoder.connection;

import app.playback.ViewerSocket;

import app.socket.SocketConnection;

import com.videosoft.android.combined.model.MessagesConstants;

import java.util.TimerTask;

/**
 * Handles keep-alive logic
 */
public final class KeepAliveTask extends TimerTask {
    public final int mode;
    public final EncoderConnection owner;

    public KeepAliveTask(int mode, EncoderConnection owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        EncoderConnection encoderConnection = this.owner;
        if (mode != 0) {
            boolean downloading = encoderConnection.downloading;
            long currentTimeMillis = System.currentTimeMillis();
            if (downloading) {
                encoderConnection.lastKeepAliveTime = currentTimeMillis;
                return;
            } else if (currentTimeMillis - encoderConnection.lastKeepAliveTime < 15000) {
                return;
            } else {
                encoderConnection.getClass();
                encoderConnection.keyframeRequested = false;
                encoderConnection.setViewerConnected(false);
                encoderConnection.disconnect();
                encoderConnection.callback.updateDisconnectionUI();
                return;
            }
        }

        if (encoderConnection.downloading) {
            return;
        }
        SocketConnection socketConnection = encoderConnection.socket;
        socketConnection.getClass();
        if (System.currentTimeMillis() - socketConnection.lastActivityTime >= 10000 && encoderConnection.enabled && encoderConnection.socket.isSocketConnected()) {
            ViewerSocket viewerSocket = encoderConnection.socket;
            short sequence = encoderConnection.pongCount;
            // The ping carries the value from before the increment, so the first ping sends 0, and
            // the short counter wraps from 32767 to -32768.
            encoderConnection.pongCount = (short) (sequence + 1);
            viewerSocket.getClass();
            // 6-byte ping message
            byte[] message = new byte[6];
            short pingType = MessagesConstants.Companion.getPING_MSG();
            // The message type fills bytes 0 to 1, high byte first.
            System.arraycopy(new byte[]{(byte) (pingType >>> 8), (byte) pingType}, 0, message, 0, 2);
            long sequenceValue = sequence;
            // Masking undoes sign extension, so a sequence of -32768 becomes 32768 and is written
            // as 00 00 80 00; the top two of the four big-endian bytes are always zero.
            long unsignedSequence = 0xffffL & sequenceValue;
            System.arraycopy(new byte[]{(byte) (unsignedSequence >>> 24), (byte) (unsignedSequence >>> 16), (byte) (unsignedSequence >>> 8), (byte) unsignedSequence}, 0, message, 2, 4);
            EncoderConnection.writeToSocket(viewerSocket, message);
        }
    }
}
