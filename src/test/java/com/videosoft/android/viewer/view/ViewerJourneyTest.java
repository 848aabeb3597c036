package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StandInServer;

/** The viewer against the stand-in server with one encoder (a plain socket client) connected. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJourneyTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;
    private StandInServer server;
    private int port;
    private Socket encoder;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        port = server.start(0);
        encoder = connectEncoder("cam1");
    }

    @After
    public void tearDown() throws IOException {
        encoder.close();
        server.stop();
    }

    // J0, J1: the viewer opens on the PIN screen, whose button leads to the login form.
    @Test(timeout = 120000)
    public void opensOnPinScreenAndGoesOnToLogin() {
        MainActivityViewer activity = Robolectric.buildActivity(MainActivityViewer.class).setup().get();
        assertEquals(activity.viewModel().uniqueId, activity.viewModel().protocol.fepuId);
        assertTrue(current(activity) instanceof PinFragment);
        current(activity).requireView().findViewById(R.id.pin_continue).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
    }

    // J2: a wrong password shows the failure dialog, the right one opens the streams screen.
    @Test(timeout = 120000)
    public void wrongPasswordShowsDialogRightOneLogsIn() {
        MainActivityViewer activity = openLogin();
        logIn(activity, "127.0.0.1", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getTitle()).startsWith("Authentication failed"));
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
    }

    // J4: the group shows the encoder online with its stream; the filter hides it offline; log out.
    @Test(timeout = 120000)
    public void listsGroupEncoderAndStreamFiltersAndLogsOut() {
        MainActivityViewer activity = openLogin();
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
        ViewerMainFragment main = (ViewerMainFragment) current(activity);
        ViewerAllStreamsFragment list = (ViewerAllStreamsFragment) main.getChildFragmentManager().findFragmentByTag("childFragment");
        RecyclerView groups = list.binding.recyclerView;
        waitFor(() -> groups.getChildCount() == 1 && "Encoders".contentEquals(text(groups.getChildAt(0), R.id.group_tv)));
        groups.getChildAt(0).performClick();
        RecyclerView encoders = groups.getChildAt(0).findViewById(R.id.fepu_recyclerview);
        waitFor(() -> encoders.getChildCount() == 1 && "cam1".contentEquals(text(encoders.getChildAt(0), R.id.fepu_tv)));
        assertEquals(1, list.getViewModel().groups.size());
        encoders.getChildAt(0).performClick();
        RecyclerView streams = encoders.getChildAt(0).findViewById(R.id.stream_recycler);
        waitFor(() -> streams.getChildCount() == 1 && "cam1 stream".contentEquals(text(streams.getChildAt(0), R.id.stream_tv)));

        chooseFilter(main, 2);
        waitFor(() -> encoders.getChildAt(0).getVisibility() == View.GONE);
        chooseFilter(main, 1);
        waitFor(() -> encoders.getChildAt(0).getVisibility() == View.VISIBLE);

        main.requireView().findViewById(R.id.ic_reset).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
    }

    private MainActivityViewer openLogin() {
        ActivityController<MainActivityViewer> controller = Robolectric.buildActivity(MainActivityViewer.class).setup();
        MainActivityViewer activity = controller.get();
        current(activity).requireView().findViewById(R.id.pin_continue).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
        return activity;
    }

    private void logIn(MainActivityViewer activity, String host, String password) {
        LoginViewerFragment login = (LoginViewerFragment) current(activity);
        login.binding.hostInput.setText(host);
        login.binding.portInput.setText(String.valueOf(port));
        login.binding.userInput.setText("viewer");
        login.binding.passwordInput.setText(password);
        login.binding.loginButton.performClick();
        idle();
    }

    private void chooseFilter(ViewerMainFragment main, int id) {
        main.requireView().findViewById(R.id.ic_encoder_filter).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static Fragment current(MainActivityViewer activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewer_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }

    // An encoder as the server sees one: FEPU_CSS_CONNECT, then a capabilities report with one stream
    // for each FEPU_CAPS_QUERY.
    private Socket connectEncoder(String id) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        JsonObject hello = new JsonObject();
        hello.addProperty("feputype", "Android");
        hello.addProperty("encoderid", id);
        hello.addProperty("version", "1.8.1");
        hello.addProperty("mode", "1");
        send(out, M.getFEPU_CSS_CONNECT_Mh2AYeg(), hello.toString());
        int[] fepuid = {0};
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    short type = in.readShort();
                    int length = in.readInt();
                    if (type == M.getPING_MSG_Mh2AYeg() || type == M.getPONG_MSG_Mh2AYeg()) {
                        continue;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    if (type == M.getFEPU_CSS_CONNECT_ACK_Mh2AYeg()) {
                        fepuid[0] = com.google.gson.JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject().get("fepuid").getAsInt();
                    } else if (type == M.getFEPU_CAPS_QUERY_Mh2AYeg()) {
                        send(out, M.getFEPU_CAPS_REPORT_Mh2AYeg(), caps(fepuid[0], id));
                    }
                }
            } catch (IOException closed) {
                // the test closed the encoder
            }
        });
        reader.setDaemon(true);
        reader.start();
        return socket;
    }

    private static String caps(int fepuid, String id) {
        JsonObject stream = new JsonObject();
        stream.addProperty("streamid", 1);
        stream.addProperty("streamname", id + " stream");
        stream.addProperty("cameranumber", 1);
        stream.addProperty("videocodec", "h264");
        stream.addProperty("type", "video");
        stream.addProperty("profile", "Profile 1");
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject caps = new JsonObject();
        caps.addProperty("fepuid", fepuid);
        caps.addProperty("live", true);
        caps.addProperty("recording", true);
        caps.addProperty("sw_version", "1.8.1");
        caps.add("videostreams", streams);
        caps.add("audiostreams", new JsonArray());
        caps.add("devices", new JsonArray());
        caps.add("profiles", new JsonArray());
        return caps.toString();
    }

    private static void send(DataOutputStream out, short type, String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }
}
