package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static testing.Viewers.M;
import static testing.Viewers.tab;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.videosoft.android.encoder.R;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.viewer.RecordingsFragment;
import server.StandInServer;
import testing.Viewers;

@RunWith(RobolectricTestRunner.class)
public class ViewerRecordingsTest {
    private static final String LIST = "{\"list\":[{\"datetime\":\"2026-01-02T10:00:00\",\"filename\":\"20260102-100000-UTC-1.mp4\",\"filesize\":1234,\"cameranumber\":1}]}";
    private StandInServer server;
    private Viewers.Encoder encoder;
    private int port;
    private final AtomicInteger queries = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        port = server.start(0);
        encoder = Viewers.connectEncoder(port, "cam1", (type, payload) -> {
            if (type == M.getQUERY_RECORDS_Mh2AYeg()) {
                queries.incrementAndGet();
                encoder.sendRecordsList(JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject()
                        .get("requestid").getAsInt(), LIST);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // J16: opening the details lists the encoder's RECORDS_LIST; the search dialog's OK asks again and lists it anew.
    @Test(timeout = 120000)
    public void searchListsTheEncodersRecordings() {
        MainActivityViewer activity = Viewers.logIn(port, "viewer", "secret");
        Viewers.openStreamDetails(activity);
        waitFor(() -> tab(activity) instanceof RecordingsFragment recordings && rows(recordings).getChildCount() == 1);
        RecordingsFragment recordings = (RecordingsFragment) tab(activity);
        assertEquals("20260102-100000-UTC-1.mp4", ((TextView) rows(recordings).getChildAt(0).findViewById(R.id.fileTv)).getText().toString());
        int asked = queries.get();
        tap((View) recordings.binding.resetIcon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.timeSpan_et)).setText("1");
        tap(dialog.findViewById(R.id.btn_ok));
        waitFor(() -> queries.get() > asked && rows(recordings).getChildCount() == 1);
    }

    private static RecyclerView rows(RecordingsFragment recordings) {
        return (RecyclerView) recordings.binding.logoImage;
    }
}
