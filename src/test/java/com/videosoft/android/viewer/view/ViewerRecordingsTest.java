package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Viewers.M;
import static testing.Viewers.current;
import static testing.Viewers.waitFor;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.videosoft.android.combined.model.MobileRecord;
import com.videosoft.android.encoder.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.CompatHelper;
import app.viewer.RecordingsFragment;
import server.StandInServer;
import testing.Viewers;

@RunWith(RobolectricTestRunner.class)
public class ViewerRecordingsTest {
    private static final String LIST = "{\"list\":[{\"datetime\":\"2026-01-02T10:00:00\",\"filename\":\"20260102-100000-UTC-1.mp4\",\"filesize\":1234,\"cameranumber\":1}]}";
    private StandInServer server;
    private Viewers.Encoder encoder;
    private int port;
    private volatile com.google.gson.JsonObject query;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        port = server.start(0);
        encoder = Viewers.connectEncoder(port, "cam1", (type, payload) -> {
            if (type == M.getQUERY_RECORDS_Mh2AYeg()) {
                query = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                encoder.sendRecordsList(query.get("requestid").getAsInt(), LIST);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // J16: the search dialog's range goes out as QUERY_RECORDS; the encoder's RECORDS_LIST lands in recordingsData.
    @Test(timeout = 120000)
    public void searchListsTheEncodersRecordings() {
        MainActivityViewer activity = Viewers.logIn(port, "viewer", "secret");
        activity.viewModel().cameraNumber = 1;
        activity.viewModel().androidData.setValue(true);
        Viewers.openStreamDetails(activity, encoder.fepuid);
        waitFor(() -> current(activity) instanceof ViewerStreamDetailsFragment
                && current(activity).getChildFragmentManager().findFragmentById(R.id.detailsFrame) instanceof RecordingsFragment);
        RecordingsFragment recordings = (RecordingsFragment) current(activity).getChildFragmentManager().findFragmentById(R.id.detailsFrame);
        ((android.view.View) recordings.binding.resetIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.timeSpan_et)).setText("1");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> activity.viewModel().recordingsData.getValue() != null);
        List<?> list = (List<?>) activity.viewModel().recordingsData.getValue();
        assertEquals(1, list.size());
        assertEquals("20260102-100000-UTC-1.mp4", ((MobileRecord) list.get(0)).getFilename());
        // the range is one the encoder's parser reads (an unreadable date becomes "now" there)
        long start = CompatHelper.parseDate(query.get("startdatetime").getAsString()).getTime();
        long end = CompatHelper.parseDate(query.get("enddatetime").getAsString()).getTime();
        assertTrue(end - start >= 86_399_000L); // today from its start to 23:59:59
    }
}
