package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import app.recorder.ColorFormat;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;
import testing.Viewers;

/** Recording settings (J15) and the recordings the encoder lists and sends through the server (J16). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class EncoderRecordingsTest {
    private StandInServer server;
    private int port;
    private MainActivityEncoder activity;
    private Socket viewer;

    /** The device's MediaStore: inserted videos are files named by DISPLAY_NAME, queried by LIKE on a column. */
    public static class MediaFiles extends ContentProvider {
        static final List<File> files = Collections.synchronizedList(new ArrayList<>());
        static final List<String> folders = Collections.synchronizedList(new ArrayList<>());
        static File dir;

        @Override
        public boolean onCreate() {
            files.clear();
            folders.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            folders.add(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            return uri.buildUpon().appendPath(String.valueOf(files.size() - 1)).build();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String pattern = args[0].replace("%", ".*");
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String column = selection.startsWith(MediaStore.MediaColumns.RELATIVE_PATH) ? folders.get(i) : file.getName();
                if (!column.matches(pattern)) {
                    continue;
                }
                List<Object> row = new ArrayList<>();
                for (String name : projection) {
                    row.add(name.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                            : name.equals(MediaStore.MediaColumns.DATE_ADDED) ? file.lastModified() / 1000
                            : name.equals(MediaStore.MediaColumns.SIZE) ? file.length() : (Object) i);
                }
                cursor.addRow(row);
            }
            return cursor;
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
        FormBinding binding = ((LoginEncoderFragment) screen()).binding;
        ((EditText) binding.secondDropdown).setText("127.0.0.1");
        ((EditText) binding.secondInput).setText(String.valueOf(port));
        ((EditText) binding.firstInput).setText("encoder-r");
        ((View) binding.primaryButton).performClick();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-r")));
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

    private androidx.fragment.app.Fragment screen() {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Polls while camera frames are fed (Robolectric has none) and the main looper runs. */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int p = 0; p < 640 * 480; p++) {
                frame[p] = (byte) (64 + ((p % 640 + i * 4) & 127));
            }
            activity.viewModel.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Index of a written recording named yyyyMMdd-HHmmss-UTC-1.mp4 in the given folder, or -1. */
    private static int recording(String folder) {
        synchronized (MediaFiles.files) {
            for (int i = 0; i < MediaFiles.files.size(); i++) {
                File file = MediaFiles.files.get(i);
                if (file.getName().matches("\\d{8}-\\d{6}-UTC-1\\.mp4") && file.length() > 0
                        && (folder == null || folder.equals(MediaFiles.folders.get(i)))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Records through the record button until a file is written, then stops; returns the file. */
    private File record(String folder) throws Exception {
        activity.findViewById(R.id.iv_record).performClick();
        assertTrue(MediaFiles.folders.toString(), waitFor(() -> recording(folder) >= 0));
        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        return MediaFiles.files.get(recording(folder));
    }

    @Test(timeout = 120000)
    public void appliedFolderAndAudioSwitchAreSavedAndNextRecordingLandsInFolder() throws Exception {
        assertTrue(waitFor(() -> ((EncoderVideoRecordFragment) screen()).isReady()));
        activity.findViewById(R.id.iv_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View recordings = screen().requireView().findViewById(R.id.section_recordings);
        ((CompoundButton) recordings.findViewById(R.id.field_sw)).setChecked(true);
        recordings.findViewById(R.id.top_section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View settings = screen().requireView();
        ((EditText) settings.findViewById(R.id.et_folder_prefix)).setText("my clips");
        CompoundButton audio = settings.findViewById(R.id.sw_record_audio);
        assertTrue(audio.isChecked());
        audio.performClick();
        settings.findViewById(R.id.btn_apply_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String saved = new PreferencesHelper(activity).getEncoderSettings();
        assertTrue(saved, saved.contains("\"folderPrefix\":\"Movies/my_clips\""));
        assertTrue(saved, saved.contains("\"recordAudio\":false"));
        settings.findViewById(R.id.ic_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> screen() instanceof EncoderVideoRecordFragment && activity.findViewById(R.id.iv_record) != null));
        assertFalse(activity.viewModel.settings.getRecordAudio());
        record("Movies/my_clips");
    }

    private static JsonObject read(DataInputStream in, short type, ByteArrayOutputStream data) throws Exception {
        while (true) {
            short t = in.readShort();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            if (t == Viewers.M.getSTREAM_DOWNLOAD_PACKET_Mh2AYeg()) {
                data.write(body, 42, body.length - 42);
            } else if (t == type && t == Viewers.M.getRECORDS_LIST_Mh2AYeg()) {
                // the encoder's whole frame: gzip JSON from payload[12]
                GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(body, 12, body.length - 12));
                return JsonParser.parseString(new String(gzip.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (t == type) {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    private static void send(DataOutputStream out, short type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    @Test(timeout = 120000)
    public void viewerListsAndDownloadsTheEncodersRecording() throws Exception {
        activity.viewModel.settings.setEnableRecordings(true);
        File file = record(null);
        byte[] bytes = Files.readAllBytes(file.toPath());

        viewer = new Socket("127.0.0.1", port);
        viewer.setSoTimeout(30000);
        DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
        DataInputStream in = new DataInputStream(viewer.getInputStream());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        send(out, Viewers.M.getCLIENT_CCS_LOGIN_Mh2AYeg(), "{\"username\":\"admin\",\"password\":\"" + hex + "\"}");
        send(out, Viewers.M.getQUERY_RECORDS_Mh2AYeg(), "{\"fepuid\":1,\"streamid\":1,\"requestid\":1,\"recordtype\":1,"
                + "\"startdatetime\":\"2020-01-01T00:00:00.000Z\",\"enddatetime\":\"2100-01-01T00:00:00.000Z\",\"cameranumber\":0}");
        JsonArray list = read(in, Viewers.M.getRECORDS_LIST_Mh2AYeg(), null).getAsJsonArray("list");
        JsonObject listed = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("filename").getAsString().equals(file.getName())) {
                listed = list.get(i).getAsJsonObject();
            }
        }
        assertNotNull(list.toString(), listed);
        assertEquals(bytes.length, listed.get("filesize").getAsLong());
        assertEquals(1, listed.get("cameranumber").getAsInt());

        send(out, Viewers.M.getSTREAM_DOWNLOAD_Mh2AYeg(), "{\"fepuid\":1,\"streamid\":1,\"segment\":1,\"starttime\":\"\","
                + "\"endtime\":\"\",\"filename\":\"" + file.getName() + "\",\"clientid\":\"viewer\"}");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        JsonObject ack = read(in, Viewers.M.getSTREAM_DOWNLOAD_ACK_Mh2AYeg(), data);
        assertTrue(ack.toString(), ack.get("downloadid").getAsInt() > 0);
        assertEquals(bytes.length, ack.get("totalsize").getAsLong());
        assertEquals(0, read(in, Viewers.M.getSTREAM_DOWNLOAD_ACK_Mh2AYeg(), data).get("totalsize").getAsLong());
        assertArrayEquals(bytes, data.toByteArray());
    }
}
