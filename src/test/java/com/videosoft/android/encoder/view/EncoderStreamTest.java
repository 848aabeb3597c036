package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.recorder.ColorFormat;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;

/** The record screen's live stream (J6) as a viewer of the stand-in server receives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class EncoderStreamTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;
    private StandInServer server;
    private int port;
    private MainActivityEncoder activity;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Short> types = Collections.synchronizedList(new ArrayList<>());
    private Socket viewer;

    /** The device's MediaStore: each inserted item is a file named by its DISPLAY_NAME. */
    public static class MediaFiles extends ContentProvider {
        static final List<File> files = Collections.synchronizedList(new ArrayList<>());
        static File dir;

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return uri.buildUpon().appendPath(String.valueOf(files.size() - 1)).build();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
                        ParcelFileDescriptor.parseMode(mode));
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        MediaFiles.dir = Files.createTempDirectory("media").toFile();
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(RuntimeEnvironment.getApplication());
        Devices.h264Encoder();
        server = new StandInServer("admin:admin");
        port = server.start(0);
        activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginEncoderFragment login = (LoginEncoderFragment) activity.getSupportFragmentManager()
                .getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        FormBinding binding = login.binding;
        ((EditText) binding.secondDropdown).setText("127.0.0.1");
        ((EditText) binding.secondInput).setText(String.valueOf(port));
        ((EditText) binding.firstInput).setText("encoder-s");
        ((View) binding.primaryButton).performClick();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-s")));
        assertTrue(waitFor(() -> activity.findViewById(R.id.iv_record) != null));
    }

    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        activity.viewModel.cleanUp(); // as leaving the record screen: stream and reconnect timer stop
        server.stop();
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int p = 0; p < 640 * 480; p++) {
                frame[p] = (byte) (64 + ((p % 640 + i * 4) & 127));
            }
            activity.viewModel.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private static void send(DataOutputStream out, short type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private DataOutputStream subscribe() throws Exception {
        viewer = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
        DataInputStream in = new DataInputStream(viewer.getInputStream());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        send(out, M.getCLIENT_CCS_LOGIN_Mh2AYeg(), "{\"username\":\"admin\",\"password\":\"" + hex + "\"}");
        send(out, M.getSTREAM_SUBSCRIBE_Mh2AYeg(), "{\"fepuid\":\"1\",\"streamid\":\"1\"}");
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    short type = in.readShort();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    received.add(body);
                    types.add(type);
                }
            } catch (Exception closed) {
                // the test ends
            }
        });
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    private int count(short type, int payloadType) {
        int n = 0;
        synchronized (received) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i) == type && (payloadType < 0 || (received.get(i)[6] & 0xff) == payloadType)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Decodes the PARAM_SET and the video frames received after it; returns the pictures. */
    private List<Picture> decoded() {
        H264Decoder decoder = new H264Decoder();
        List<Picture> pictures = new ArrayList<>();
        ByteArrayOutputStream parameterSets = null;
        boolean keyFrame = false; // P-frames still in flight from before the switch have no reference yet
        synchronized (received) {
            for (int i = 0; i < types.size(); i++) {
                byte[] body = received.get(i);
                if (types.get(i) == M.getSTREAM_PARAM_SET_Mh2AYeg()) {
                    decoder = new H264Decoder();
                    parameterSets = new ByteArrayOutputStream();
                    parameterSets.write(body, 4, body.length - 4);
                    keyFrame = false;
                } else if (types.get(i) == M.getSTREAM_DATA_Mh2AYeg() && parameterSets != null && (body[6] & 0xff) < 2
                        && (keyFrame |= (body[6] & 0xff) == 0)) {
                    ByteArrayOutputStream unit = new ByteArrayOutputStream();
                    unit.write(parameterSets.toByteArray(), 0, parameterSets.size());
                    unit.write(body, 7, body.length - 7);
                    Picture picture = decoder.decodeFrame(ByteBuffer.wrap(unit.toByteArray()),
                            Picture.create(1920, 1088, ColorSpace.YUV420J).getData());
                    if (picture != null) {
                        pictures.add(picture);
                    }
                }
            }
        }
        return pictures;
    }

    /** Video frames received after the first STREAM_INFO that contains the given text. */
    private int framesAfterInfo(String text) {
        int n = -1;
        synchronized (received) {
            for (int i = 0; i < types.size(); i++) {
                if (n < 0 && types.get(i) == M.getSTREAM_INFO_Mh2AYeg()
                        && new String(received.get(i), StandardCharsets.UTF_8).contains(text)) {
                    n = 0;
                } else if (n >= 0 && types.get(i) == M.getSTREAM_DATA_Mh2AYeg() && (received.get(i)[6] & 0xff) < 2) {
                    n++;
                }
            }
        }
        return n;
    }

    private boolean written(String pattern) {
        synchronized (MediaFiles.files) {
            for (File file : MediaFiles.files) {
                if (file.getName().matches(pattern) && file.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test(timeout = 120000)
    public void recordButtonWritesMp4NamedByTimeAndCamera() throws Exception {
        activity.viewModel.settings.setEnableRecordings(true);
        activity.findViewById(R.id.iv_record).performClick();
        assertTrue(MediaFiles.files.toString(), waitFor(() -> written("\\d{8}-\\d{6}-UTC-1\\.mp4")));
        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test(timeout = 120000)
    public void snapshotWritesImageFile() throws Exception {
        waitFor(() -> activity.viewModel.firstFrameLive.getValue() != null);
        activity.findViewById(R.id.iv_snapshot).performClick();
        assertTrue(waitFor(() -> written(".*\\.jpg")));
    }

    @Test(timeout = 120000)
    public void streamModifyProfileRestartsStreamWithNewSize() throws Exception {
        DataOutputStream out = subscribe();
        assertTrue(waitFor(() -> framesAfterInfo("\"width\":1280") >= 1));
        send(out, M.getSTREAM_MODIFY_Mh2AYeg(), "{\"fepuid\":1,\"videostream\":[{\"streamid\":1,\"profile\":\"Profile 3\"}]}");
        assertTrue(waitFor(() -> framesAfterInfo("\"width\":320") >= 2));
        // frames already in flight at the switch come first: wait for the new key frame to be decoded
        waitFor(() -> decoded().stream().anyMatch(picture -> picture.getCroppedWidth() == 320));
        List<Picture> pictures = decoded();
        assertEquals(320, pictures.get(pictures.size() - 1).getCroppedWidth());
        assertEquals(240, pictures.get(pictures.size() - 1).getCroppedHeight());
    }

    @Test(timeout = 120000)
    public void viewerReceivesDecodableStream() throws Exception {
        subscribe();
        assertTrue(waitFor(() -> count(M.getSTREAM_DATA_Mh2AYeg(), 1) >= 2));
        assertTrue(count(M.getSTREAM_INFO_Mh2AYeg(), -1) >= 1);
        assertTrue(count(M.getSTREAM_PARAM_SET_Mh2AYeg(), -1) >= 1);
        assertTrue(count(M.getSTREAM_DATA_Mh2AYeg(), 0) >= 1);
        List<Picture> pictures = decoded();
        assertTrue(pictures.size() >= 3);
        assertEquals(1280, pictures.get(0).getCroppedWidth());
        assertEquals(720, pictures.get(0).getCroppedHeight());
    }
}
