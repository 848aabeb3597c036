/*
 * Checks the viewer's keep-alive against a local server socket. The test sets up a ViewerViewModel
 * and has its protocol connect to a free loopback port, then plays the server. It waits for the
 * login, acknowledges it, and waits for the FEPU query. It sends PING and expects PONG with value
 * 0, then sends PONG 5 and polls the model's counter. Frames are a short type and an int length
 * followed by that many bytes. PING and PONG are the exception: their value sits in the length
 * field with no body.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.videosoft.android.combined.model.ConnectionType;
import com.videosoft.android.combined.model.JSONConverterHelper;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.combined.model.PreferencesHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.viewer.ViewerViewModel;

/** The viewer's keep-alive: after login, PING is answered by PONG and the server's PONG counter is kept (a plain test peer). */
@RunWith(RobolectricTestRunner.class)
public class ViewerClientTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;

    /**
     * Runs main-looper tasks due within the next 50 ms of fake time, so main-thread work queued by
     * the model moves on while the test thread blocks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 20 ms sleep plus an idle, about 4 s of real time; one last check
        // then decides the result.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Next frame of the given type; returns its payload, or for PING/PONG the u32 value as 4 bytes. */
    private static byte[] next(DataInputStream in, short type) throws Exception {
        // The 10 s deadline is real time. With the peer's 50 ms timeout, each read that times out
        // idles the main looper and tries again.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            try {
                short t = in.readShort();
                int len = in.readInt();
                // PING and PONG carry their u32 value in the length field with no body, so nothing
                // more is read for them.
                boolean valueOnly = t == M.getPING_MSG() || t == M.getPONG_MSG();
                // These are the length's big-endian bytes, the order ByteBuffer reads by default:
                // a PONG with value 5 gives 0, 0, 0, 5.
                byte[] payload = valueOnly ? new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len} : new byte[len];
                if (!valueOnly) in.readFully(payload);
                // Frames of any other type have already been read in full, so they are skipped
                // without breaking the stream.
                if (t == type) return payload;
            } catch (SocketTimeoutException e) {
                idle();
            }
        }
        throw new AssertionError("no frame of type " + type);
    }

    private static void send(DataOutputStream out, short type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    @Test(timeout = 120000)
    public void answersPingAndKeepsLastPong() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ViewerViewModel model = new ViewerViewModel();
        model.context = context;
        model.preferences = new PreferencesHelper(context);
        model.jsonHelper = new JSONConverterHelper();
        model.uniqueId = "viewer-3";
        model.protocol.fepuId = model.uniqueId;
        // Port 0 lets the system choose a free port; a backlog of 1 is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // connect runs before accept; the listening socket already queues the incoming
            // connection, so it can be accepted afterwards.
            model.protocol.connect("127.0.0.1", String.valueOf(server.getLocalPort()), ConnectionType.NoEncryption, "viewer", "secret", false);
            server.setSoTimeout(10000);
            try (Socket peer = server.accept()) {
                // Short read timeouts let next() interleave socket reads with main-looper idling.
                peer.setSoTimeout(50);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());

                next(in, M.getCLIENT_CCS_LOGIN());
                // An ack with status true; the test then waits for the FEPU query frame before
                // starting the keep-alive exchange.
                send(out, M.getCLIENT_CCS_LOGIN_ACK(), "{\"status\":true,\"permissions\":2047}");
                next(in, M.getCLIENT_CCS_FEPU_QUERY());

                // The server's PING (length 0) is answered by PONG(0); the server's PONG(5) is the viewer's last pong.
                send(out, M.getPING_MSG(), "");
                assertEquals(0, java.nio.ByteBuffer.wrap(next(in, M.getPONG_MSG())).getInt());
                // Written by hand because PONG's value goes in the length field with no body,
                // which send() cannot produce.
                out.writeShort(M.getPONG_MSG());
                out.writeInt(5);
                out.flush();
                // The counter is updated asynchronously, so the test polls for it instead of
                // checking once.
                assertTrue(waitFor(() -> model.lastPongCounter == 5));
            }
        }
    }
}
