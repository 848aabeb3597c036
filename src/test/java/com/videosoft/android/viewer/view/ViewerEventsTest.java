package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static testing.Viewers.M;
import static testing.Viewers.current;
import static testing.Viewers.tab;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.videosoft.android.encoder.R;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import testing.Viewers;

/** The viewer's events tab against the stand-in server, with SOS events sent by a plain socket encoder. */
@RunWith(RobolectricTestRunner.class)
public class ViewerEventsTest {
    private StandInServer server;
    private Viewers.Encoder encoder;
    private MainActivityViewer activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        int port = server.start(0);
        // A null handler means nothing the server sends to this encoder is acted on.
        encoder = Viewers.connectEncoder(port, "cam1", null);
        // The time is in whole Unix seconds, the unit the event record carries.
        long now = System.currentTimeMillis() / 1000;
        sos(now - 2);
        sos(now - 1);
        // The viewer logs in only after the server stores both events, so its first query for the
        // list can already return them.
        waitFor(() -> server.events().size() == 2);
        activity = Viewers.logIn(port, "viewer", "secret");
        tap(((TabLayout) Viewers.openStreamDetails(activity).binding.tabLayout).getTabAt(1).view);
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // The encoder's SOS events are listed for today's range.
    @Test(timeout = 120000)
    public void sosEventsAppearInTodaysList() {
        // events() stays null until the events tab's fragment is current, and rows appear only
        // after the query's reply is bound.
        waitFor(() -> events() != null && ((RecyclerView) events().binding.recyclerView).getChildCount() == 2);
        RecyclerView list = (RecyclerView) events().binding.recyclerView;
        assertEquals("SOS", ((TextView) list.getChildAt(0).findViewById(R.id.tvEvent)).getText().toString());
    }

    // Deleting one from its details removes it and the list shows the other.
    @Test(timeout = 120000)
    public void deleteRemovesOneAndListRefreshes() {
        waitFor(() -> events() != null && ((RecyclerView) events().binding.recyclerView).getChildCount() == 2);
        RecyclerView list = (RecyclerView) events().binding.recyclerView;
        // Either row works, because the test only counts what remains.
        tap(list.getChildAt(0));
        waitFor(() -> current(activity) instanceof ViewerEventDetailsFragment);
        tap(current(activity).requireView().findViewById(R.id.eventDelete));
        // The server-side delete is confirmed before going back, so the list reloaded on return
        // must reflect it.
        waitFor(() -> server.events().size() == 1);
        tap(current(activity).requireView().findViewById(R.id.ic_back));
        waitFor(() -> current(activity) instanceof ViewerStreamDetailsFragment && events() != null
                && ((RecyclerView) events().binding.recyclerView).getChildCount() == 1);
    }

    private ViewerEventsFragment events() {
        // Returns null when another tab's fragment is showing, so polling conditions can check for
        // it instead of failing on a cast.
        return tab(activity) instanceof ViewerEventsFragment events ? events : null;
    }

    private void sos(long unixSeconds) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("fepuid", encoder.fepuid);
        o.addProperty("eventid", 0);
        // The record is pipe-separated and ends in CRLF; the time sits in the third field and the
        // event type, SOS, in the fourth.
        o.addProperty("data", "0|1|" + unixSeconds + "|SOS|2|0|10|2|1|1|State:true||0|(null)|0\r\n");
        encoder.send(M.getEVENT_SOS(), o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
