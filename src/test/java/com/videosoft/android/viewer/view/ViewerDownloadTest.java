package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Viewers.M;
import static testing.Viewers.current;
import static testing.Viewers.tab;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.encoder.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.viewer.RecordingsFragment;
import server.StandInServer;
import testing.Viewers;

/** J17/J18: a recording of the list downloaded from a socket encoder through the stand-in server, and played. */
@RunWith(RobolectricTestRunner.class)
public class ViewerDownloadTest {
    private static final String FILE = "20260102-100000-UTC-1.mp4";
    private static final byte[] CLIP = "not really an mp4, but every byte must arrive".getBytes(StandardCharsets.UTF_8);
    private StandInServer server;
    private Viewers.Encoder encoder;
    private MainActivityViewer activity;
    private volatile JsonObject request;
    private volatile boolean cancelled;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        int port = server.start(0);
        encoder = Viewers.connectEncoder(port, "cam1", (type, payload) -> {
            String text = new String(payload, StandardCharsets.UTF_8);
            if (type == M.getQUERY_RECORDS_Mh2AYeg()) {
                encoder.sendRecordsList(JsonParser.parseString(text).getAsJsonObject().get("requestid").getAsInt(),
                        "{\"list\":[{\"datetime\":\"2026-01-02T10:00:00\",\"filename\":\"" + FILE + "\",\"filesize\":" + CLIP.length
                                + ",\"cameranumber\":1}]}");
            } else if (type == M.getSTREAM_DOWNLOAD_Mh2AYeg()) {
                request = JsonParser.parseString(text).getAsJsonObject();
            } else if (type == M.getSTREAM_DOWNLOAD_CANCEL_Mh2AYeg()) {
                cancelled = true;
            }
        });
        activity = Viewers.logIn(port, "viewer", "secret");
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // J17: the bytes land in recordings folder/encoder name/file name and "download complete" shows.
    @Test(timeout = 120000)
    public void downloadCopiesTheRecordingIntoTheRecordingsFolder() throws Exception {
        startDownload();
        assertEquals(FILE, request.get("filename").getAsString());
        encoder.sendDownloadPacket(CLIP, 0, 20);
        encoder.sendDownloadPacket(CLIP, 20, CLIP.length);
        File saved = new File(activity.viewModel().profile.getRecDir() + "/cam1/" + FILE);
        waitFor(() -> saved.exists() && shows(activity.getWindow().getDecorView(), "Download complete"));
        assertArrayEquals(CLIP, Files.readAllBytes(saved.toPath()));
    }

    // J17: cancelling half-way tells the server and deletes the partial file.
    @Test(timeout = 120000)
    public void cancelDeletesThePartialFile() throws Exception {
        startDownload();
        encoder.sendDownloadPacket(CLIP, 0, 20);
        File partial = new File(activity.getFilesDir(), FILE);
        waitFor(partial::exists);
        tap(((ViewerStreamDetailsFragment) current(activity)).binding.actionButton);
        waitFor(() -> cancelled && !partial.exists());
        assertFalse(new File(activity.viewModel().profile.getRecDir() + "/cam1/" + FILE).exists());
    }

    // J18: a recording already in the folder is offered for playback; the system player gets a content URI.
    @Test(timeout = 120000)
    public void playHandsTheRecordingToThePlayerAsContentUri() throws Exception {
        File saved = new File(activity.viewModel().profile.getRecDir() + "/cam1/" + FILE);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), CLIP);
        openList();
        tap(((RecyclerView) recordings().binding.logoImage).getChildAt(0).findViewById(R.id.ivFile));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the app's FileProvider serves that URI as the stored recording
        try (Cursor c = activity.getContentResolver().query(intent.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(FILE, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(CLIP.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private void openList() {
        Viewers.openStreamDetails(activity);
        waitFor(() -> recordings() != null && ((RecyclerView) recordings().binding.logoImage).getChildCount() == 1);
    }

    /** Taps the row's download icon; the encoder acknowledges with the clip's size. */
    private void startDownload() throws Exception {
        openList();
        tap(((RecyclerView) recordings().binding.logoImage).getChildAt(0).findViewById(R.id.ivFile));
        waitFor(() -> request != null);
        encoder.acceptDownload(request.get("clientid").getAsString(), CLIP.length);
        waitFor(() -> ((ViewerStreamDetailsFragment) current(activity)).downloadSize == CLIP.length);
    }

    private RecordingsFragment recordings() {
        return tab(activity) instanceof RecordingsFragment recordings ? recordings : null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
