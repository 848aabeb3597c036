package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.combined.view.MainActivity;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.LoginViewerFragment;
import com.videosoft.android.viewer.view.MainActivityViewer;
import com.videosoft.android.viewer.view.VideoViewerFragment;
import com.videosoft.android.viewer.view.ViewerAllStreamsFragment;
import com.videosoft.android.viewer.view.ViewerMainFragment;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.zip.GZIPOutputStream;

import org.robolectric.Robolectric;

/** Shared by the viewer job tests: a plain socket encoder, the viewer's login, polling while the looper runs. */
public final class Viewers {
    public static final MessagesConstants.Companion M = MessagesConstants.Companion;

    /** An encoder as the server sees one; other messages the server sends it go to onMessage(type, payload). */
    public static final class Encoder {
        public final Socket socket;
        public final DataOutputStream out;
        public volatile int fepuid;

        Encoder(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void send(short type, byte[] payload) throws IOException {
            out.writeShort(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        /** RECORDS_LIST for stream 1: fepuid, streamid, requestid, then the list's JSON gzipped. */
        public void sendRecordsList(int requestId, String json) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(json.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            byte[] body = zipped.toByteArray();
            sendUnchecked(M.getRECORDS_LIST(), ByteBuffer.allocate(body.length + 6).putShort((short) fepuid)
                    .putShort((short) 1).putShort((short) requestId).put(body).array());
        }

        /** Accepts a viewer's STREAM_DOWNLOAD of stream 1 with the file's size. */
        public void acceptDownload(String clientId, int size) {
            JsonObject ack = new JsonObject();
            ack.addProperty("fepuid", fepuid);
            ack.addProperty("streamid", 1);
            ack.addProperty("status", 100);
            ack.addProperty("filesize", size);
            ack.addProperty("clientid", clientId);
            sendUnchecked(M.getSTREAM_DOWNLOAD_ACK(), ack.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** STREAM_DOWNLOAD_PACKET of stream 1: fepuid, streamid, 100, a 36-byte name, then data[from, to). */
        public void sendDownloadPacket(byte[] data, int from, int to) {
            sendUnchecked(M.getSTREAM_DOWNLOAD_PACKET(), ByteBuffer.allocate(42 + to - from).putShort((short) fepuid)
                    .putShort((short) 1).putShort((short) 100).put(new byte[36]).put(data, from, to - from).array());
        }

        /** send, for the encoder's answers given from its message callback. */
        private void sendUnchecked(short type, byte[] payload) {
            try {
                send(type, payload);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** An encoder with one stream on camera 1 in profile 1; it answers STREAM_START with that STREAM_INFO. */
    public static Encoder connectEncoder(int port, String id, BiConsumer<Short, byte[]> onMessage) throws IOException {
        Encoder[] e = new Encoder[1];
        e[0] = connectEncoder(port, id, fepuid -> caps(fepuid, id), (type, payload) -> {
            if (type == M.getSTREAM_START()) {
                JsonObject info = new JsonObject();
                info.addProperty("fepuid", e[0].fepuid);
                info.addProperty("streamid", 1);
                info.addProperty("cameranumber", 1);
                info.addProperty("mode", "live");
                info.addProperty("width", 320);
                info.addProperty("height", 240);
                info.addProperty("profile", "Profile 1");
                info.addProperty("videocodec", "h264");
                e[0].sendUnchecked(M.getSTREAM_INFO(), info.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (onMessage != null) {
                onMessage.accept(type, payload);
            }
        });
        return e[0];
    }

    /**
     * As above, answering each capabilities query with caps.apply(fepuid). It is another kind of encoder than the app's own
     * ("Android"), whose details open on a recordings request that stops at its blank dates (ViewerViewModel.requestRecordings).
     */
    public static Encoder connectEncoder(int port, String id, IntFunction<String> caps, BiConsumer<Short, byte[]> onMessage)
            throws IOException {
        Encoder e = new Encoder(new Socket("127.0.0.1", port));
        JsonObject hello = new JsonObject();
        hello.addProperty("feputype", "Linux");
        hello.addProperty("encoderid", id);
        hello.addProperty("version", "1.8.1");
        hello.addProperty("mode", "1");
        e.send(M.getFEPU_CSS_CONNECT(), hello.toString().getBytes(StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(e.socket.getInputStream());
                while (true) {
                    short type = in.readShort();
                    int length = in.readInt();
                    if (type == M.getPING_MSG() || type == M.getPONG_MSG()) {
                        continue;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    if (type == M.getFEPU_CSS_CONNECT_ACK()) {
                        e.fepuid = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject().get("fepuid").getAsInt();
                    } else if (type == M.getFEPU_CAPS_QUERY()) {
                        e.send(M.getFEPU_CAPS_REPORT(), caps.apply(e.fepuid).getBytes(StandardCharsets.UTF_8));
                    } else if (onMessage != null) {
                        onMessage.accept(type, payload);
                    }
                }
            } catch (IOException closed) {
                // the test closed the encoder
            }
        });
        reader.setDaemon(true);
        reader.start();
        waitFor(() -> e.fepuid != 0);
        return e;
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
        JsonObject camera = new JsonObject();
        camera.addProperty("number", 1);
        camera.addProperty("title", "Back camera");
        JsonArray devices = new JsonArray();
        devices.add(camera);
        caps.add("devices", devices);
        JsonObject profile = new JsonObject();
        profile.addProperty("number", 1);
        profile.addProperty("title", "Profile 1");
        profile.addProperty("name", "");
        profile.addProperty("res", "320x240");
        JsonArray profiles = new JsonArray();
        profiles.add(profile);
        caps.add("profiles", profiles);
        return caps.toString();
    }

    /** A finger's tap on the middle of the view: down and up go to its window, so a view that covers it takes them. */
    public static void tap(View view) {
        waitFor(() -> view.isShown() && view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (x >= view.getRootView().getWidth() || y >= view.getRootView().getHeight()) {
            throw new AssertionError("off the screen: " + view);
        }
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** From the chooser: the viewer button, the PIN screen, then the login form; returns on the streams screen with its groups. */
    public static MainActivityViewer logIn(int port, String user, String password) {
        Activity chooser = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(chooser.findViewById(R.id.btn_viewer));
        Intent viewer = shadowOf(chooser).getNextStartedActivity();
        MainActivityViewer activity = Robolectric.buildActivity(MainActivityViewer.class, viewer).setup().get();
        tap(current(activity).requireView().findViewById(R.id.pin_continue));
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
        submitLogin(activity, port, user, password);
        return activity;
    }

    /** Fills the login form, taps Log in and waits for the streams screen with its groups. */
    public static void submitLogin(MainActivityViewer activity, int port, String user, String password) {
        LoginViewerFragment login = (LoginViewerFragment) current(activity);
        // a second login still shows the last one's groups until its own FEPU report replaces them
        Object last = activity.viewModel().groups.isEmpty() ? null : activity.viewModel().groups.get(0);
        login.binding.hostInput.setText("127.0.0.1");
        login.binding.portInput.setText(String.valueOf(port));
        login.binding.userInput.setText(user);
        login.binding.passwordInput.setText(password);
        tap(login.binding.loginButton);
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
        // the FEPU report comes after the login: wait for the groups it lists, on the screen
        waitFor(() -> {
            ViewerAllStreamsFragment list = streamsList(activity);
            List<?> shown = list == null ? List.of() : list.groupsAdapter.groups;
            return !shown.isEmpty() && shown.get(0) != last;
        });
    }

    /** The streams screen's list of groups (the main screen's child); null before it is added. */
    public static ViewerAllStreamsFragment streamsList(MainActivityViewer activity) {
        return (ViewerAllStreamsFragment) current(activity).getChildFragmentManager().findFragmentByTag("childFragment");
    }

    /** Taps the first group, its first encoder and that encoder's first stream; returns the live view. */
    public static VideoViewerFragment openStream(MainActivityViewer activity) {
        ViewerAllStreamsFragment list = streamsList(activity);
        RecyclerView groups = list.binding.recyclerView;
        waitFor(() -> groups.getChildCount() == 1);
        tap(groups.getChildAt(0));
        RecyclerView encoders = groups.getChildAt(0).findViewById(R.id.fepu_recyclerview);
        waitFor(() -> encoders.getChildCount() == 1);
        tap(encoders.getChildAt(0));
        RecyclerView streams = encoders.getChildAt(0).findViewById(R.id.stream_recycler);
        waitFor(() -> streams.getChildCount() == 1);
        tap(streams.getChildAt(0));
        waitFor(() -> current(activity) instanceof VideoViewerFragment);
        return (VideoViewerFragment) current(activity);
    }

    /** Opens the first stream and, once its STREAM_INFO is in, taps Details; returns the stream details screen. */
    public static ViewerStreamDetailsFragment openStreamDetails(MainActivityViewer activity) {
        VideoViewerFragment viewer = openStream(activity);
        waitFor(() -> viewer.getViewModel().cameraNumber != null);
        tap(viewer.binding.detailsButton);
        waitFor(() -> current(activity) instanceof ViewerStreamDetailsFragment);
        return (ViewerStreamDetailsFragment) current(activity);
    }

    /** The screen in the stream details' frame (the selected tab's). */
    public static Fragment tab(MainActivityViewer activity) {
        return current(activity) instanceof ViewerStreamDetailsFragment
                ? current(activity).getChildFragmentManager().findFragmentById(R.id.detailsFrame) : null;
    }

    public static Fragment current(MainActivityViewer activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewer_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void waitFor(BooleanSupplier condition) {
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
}
