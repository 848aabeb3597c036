package app.encoder.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.binding.FormBinding;
import permissions.AppPermissions;

/** What the encoder sends and reads: the login handshake and a STREAM_DATA frame, against a plain test peer. */
@RunWith(RobolectricTestRunner.class)
public class EncoderConnectionTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Reads the next frame of the given type (u16 type | u32 length | payload), skipping others. */
    private static byte[] next(DataInputStream in, short type) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            try {
                short t = in.readShort();
                int len = in.readInt();
                byte[] payload = new byte[t == M.getPING_MSG_Mh2AYeg() ? 0 : len];
                in.readFully(payload);
                if (t == type) return payload;
            } catch (SocketTimeoutException e) {
                idle();
            }
        }
        throw new AssertionError("no frame of type " + type);
    }

    @Test(timeout = 120000)
    public void loginHandshakeSetsFepuIdAndStreamDataHasItsLayout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            LoginEncoderFragment login = (LoginEncoderFragment) activity.getSupportFragmentManager()
                    .getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
            FormBinding form = login.binding;
            ((EditText) form.secondDropdown).setText("127.0.0.1");
            ((EditText) form.secondInput).setText(String.valueOf(server.getLocalPort()));
            ((EditText) form.firstInput).setText("encoder-3");
            ((View) form.primaryButton).performClick();

            server.setSoTimeout(50);
            Socket peer = null;
            for (int i = 0; i < 200 && peer == null; i++) {
                try {
                    peer = server.accept();
                } catch (SocketTimeoutException e) {
                    idle();
                }
            }
            try (Socket s = peer) {
                s.setSoTimeout(50);
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());

                // (1) FEPU_CSS_CONNECT carries the encoder id; the ack's fepuid becomes the connection's.
                JsonObject hello = JsonParser.parseString(
                        new String(next(in, M.getFEPU_CSS_CONNECT_Mh2AYeg()), StandardCharsets.UTF_8)).getAsJsonObject();
                assertTrue(hello.toString(), hello.toString().contains("\"encoder-3\""));
                byte[] ack = "{\"fepuid\":\"7\",\"status\":true}".getBytes(StandardCharsets.UTF_8);
                out.writeShort(M.getFEPU_CSS_CONNECT_ACK_Mh2AYeg());
                out.writeInt(ack.length);
                out.write(ack);
                out.flush();
                EncoderConnection connection = activity.viewModel.getEncoderManager();
                for (int i = 0; i < 200 && !"7".equals(connection.fepuId); i++) {
                    Thread.sleep(20);
                    idle();
                }
                assertEquals("7", connection.fepuId);

                // (2) STREAM_DATA: len = n + 7, fepuid, streamid, frame number, payload type, Annex-B data.
                byte[] nal = {0, 0, 0, 2, 0x65, (byte) 0x88};
                EncoderConnection.sendFrame(connection.socket, Integer.parseInt(connection.fepuId), 1, 5, nal, PayloadType.IFRAME);
                byte[] payload = next(in, M.getSTREAM_DATA_Mh2AYeg());
                assertArrayEquals(new byte[]{0, 7, 0, 1, 0, 5, 0, 0, 0, 0, 1, 0x65, (byte) 0x88}, payload);
            }
        }
    }
}
