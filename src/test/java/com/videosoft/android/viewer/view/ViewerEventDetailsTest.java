package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Viewers.M;
import static testing.Viewers.current;
import static testing.Viewers.tab;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.encoder.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import testing.Viewers;

/** Two SOS events of a socket encoder, an older and a newer one, from the events tab of the stream details. */
@RunWith(RobolectricTestRunner.class)
public class ViewerEventDetailsTest {
    private static final byte[] CLIP = "the clip around the event".getBytes(StandardCharsets.UTF_8);
    private StandInServer server;
    private Viewers.Encoder encoder;
    private MainActivityViewer activity;
    private long time;
    private long older;
    private volatile int started;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        int port = server.start(0);
        encoder = Viewers.connectEncoder(port, "cam1", this::encoderGot);
        time = System.currentTimeMillis() / 1000 - 5;
        older = Math.max(time - 3600, new DateTime().withTimeAtStartOfDay().getMillis() / 1000);
        JsonObject sos = new JsonObject();
        sos.addProperty("fepuid", encoder.fepuid);
        sos.addProperty("eventid", 0);
        sos.addProperty("data", "0|1|" + older + "|SOS|2|0|10|2|1|1|State:true||0|(null)|0\r\n"
                + "0|1|" + time + "|SOS|2|0|10|2|1|1|State:true||0|(null)|0\r\n");
        encoder.send(M.getEVENT_SOS(), sos.toString().getBytes(StandardCharsets.UTF_8));
        waitFor(() -> server.events().size() == 2);
        activity = Viewers.logIn(port, "viewer", "secret");
        tap(((TabLayout) Viewers.openStreamDetails(activity).binding.tabLayout).getTabAt(1).view);
        waitFor(() -> row(time) != null && row(older) != null);
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // Tapping the newer event shows its fields on the details screen, whose overlay lets taps through (back).
    @Test(timeout = 120000)
    public void detailsShowTheEventsFields() {
        tap(row(time));
        waitFor(() -> current(activity) instanceof ViewerEventDetailsFragment && !text(R.id.idText).isEmpty());
        assertEquals("This is Alarm event - Camera-1, 0", text(R.id.descriptionText));
        assertEquals(new DateTime(time * 1000).toString("dd/MM/yyyy HH:mm"), text(R.id.timeText));
        assertEquals("Complete", text(R.id.statusText));
        assertEquals("1 (Back camera)", text(R.id.cameraText));
        assertEquals("10", text(R.id.durationText));
        assertEquals("State:true", text(R.id.alarmDataText));
        tap(current(activity).requireView().findViewById(R.id.ic_back));
        waitFor(() -> current(activity) instanceof ViewerStreamDetailsFragment);
    }

    // The download button of the event's details fetches the clip of its camera into the recordings folder, under the
    // name the app gives the encoder (getSelectedFepuName: through nameSanitizer, blank as in the first commit).
    @Test(timeout = 120000)
    public void detailsDownloadFetchesTheEventsClip() throws Exception {
        tap(row(time));
        waitFor(() -> current(activity) instanceof ViewerEventDetailsFragment && !text(R.id.idText).isEmpty());
        tap(current(activity).requireView().findViewById(R.id.eventDownload));
        File folder = new File(activity.viewModel().profile.getRecDir() + "/" + activity.viewModel().getSelectedFepuName());
        waitFor(() -> folder.list() != null && folder.list().length == 1 && activity.viewModel().filePath.isEmpty());
        assertArrayEquals(CLIP, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }

    // The older event's play icon opens the video viewer, which subscribes to the stream again and plays from the event.
    @Test(timeout = 120000)
    public void playIconPlaysFromTheEvent() {
        tap(row(older).findViewById(R.id.ivPlay));
        waitFor(() -> current(activity) instanceof VideoViewerFragment && started == 2 && !goTos().isEmpty());
        assertTrue(goTos().get(0), goTos().get(0).contains(goToTime(older)));
    }

    // The older event's details: Play goes to the event's time once; the stream opened from the list afterwards stays live.
    @Test(timeout = 120000)
    public void detailsPlayGoesToTheEventOnce() throws InterruptedException {
        tap(row(older));
        waitFor(() -> current(activity) instanceof ViewerEventDetailsFragment && !text(R.id.idText).isEmpty());
        tap(current(activity).requireView().findViewById(R.id.eventPlay));
        waitFor(() -> current(activity) instanceof VideoViewerFragment && !goTos().isEmpty());
        assertTrue(goTos().get(0), goTos().get(0).contains(goToTime(older)));
        while (!(current(activity) instanceof ViewerMainFragment)) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            Viewers.idle();
        }
        int before = started;
        // the list opens again as it was left, the group and the encoder open: the stream's row is shown
        waitFor(() -> streamRow() != null && streamRow().isShown());
        tap(streamRow());
        waitFor(() -> current(activity) instanceof VideoViewerFragment viewer && started > before
                && Boolean.TRUE.equals(viewer.getViewModel().subscribedData.getValue()));
        for (int i = 0; i < 20; i++) {
            Viewers.idle();
            Thread.sleep(50);
        }
        assertEquals(1, goTos().size());
    }

    private List<String> goTos() {
        return server.ptzCommands().stream().filter(c -> c.startsWith("STREAM_GOTO")).toList();
    }

    private android.view.View streamRow() {
        RecyclerView streams = current(activity).requireView().findViewById(R.id.stream_recycler);
        return streams == null ? null : streams.getChildAt(0);
    }

    // the event's start as STREAM_GOTO carries it
    private static String goToTime(long seconds) {
        return new DateTime(seconds * 1000, DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS") + "Z";
    }

    // the events tab's row showing the event at that time
    private android.view.View row(long seconds) {
        if (!(tab(activity) instanceof ViewerEventsFragment events)) {
            return null;
        }
        RecyclerView list = (RecyclerView) events.binding.recyclerView;
        String shown = new DateTime(seconds * 1000).toString("HH:mm:ss");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvTime)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) current(activity).requireView().findViewById(id)).getText().toString();
    }

    // the encoder's side: the server looks up the recording around the event, then downloads it
    private void encoderGot(short type, byte[] payload) {
        try {
            String text = new String(payload, StandardCharsets.UTF_8);
            JsonObject o = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            if (type == M.getSTREAM_START()) {
                started++;
            } else if (type == M.getQUERY_RECORDS()) {
                encoder.sendRecordsList(o.get("requestid").getAsInt(),
                        "{\"list\":[{\"datetime\":\"2026-01-02T10:00:00\",\"filename\":\"clip.mp4\",\"filesize\":25,\"cameranumber\":1}]}");
            } else if (type == M.getSTREAM_DOWNLOAD()) {
                encoder.acceptDownload(o.get("clientid").getAsString(), CLIP.length);
                encoder.sendDownloadPacket(CLIP, 0, CLIP.length);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
