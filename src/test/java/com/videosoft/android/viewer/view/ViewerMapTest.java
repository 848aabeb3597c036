package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Viewers.M;
import static testing.Viewers.tab;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.videosoft.android.encoder.R;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.viewer.RecordingsFragment;
import app.viewer.ViewerMapFragment;
import server.StandInServer;
import testing.Viewers;

/** The stream details' tabs and the map of devices, against a socket encoder that sends positions. */
@RunWith(RobolectricTestRunner.class)
public class ViewerMapTest {
    private StandInServer server;
    private Viewers.Encoder encoder;
    private MainActivityViewer activity;
    private volatile boolean gpsOn;
    private volatile boolean gpsOff;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        int port = server.start(0);
        encoder = Viewers.connectEncoder(port, "cam1", (type, payload) -> {
            if (type == M.getGPS_SEND()) {
                gpsOn = true;
            } else if (type == M.getGPS_SEND_STOP()) {
                gpsOff = true;
            }
        });
        activity = Viewers.logIn(port, "viewer", "secret");
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // The map asks for positions, puts a marker where the encoder is, and stops them on leaving.
    @Test(timeout = 120000)
    public void mapShowsTheEncoderWhereItReportsAndStopsOnLeave() throws Exception {
        TabLayout tabs = (TabLayout) Viewers.openStreamDetails(activity).binding.tabLayout;
        tap(tabs.getTabAt(2).view);
        waitFor(() -> gpsOn && tab(activity) instanceof ViewerMapFragment);
        // an encoder picked before it has reported a position is named
        TextView name = ((ViewerMapFragment) tab(activity)).getBinding().encoderName;
        tap(name);
        PopupMenu encoders = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(encoders).getOnMenuItemClickListener().onMenuItemClick(encoders.getMenu().getItem(0));
        assertEquals("cam1", name.getText().toString());
        // STREAM_DATA GPSBINARY: fepuid, streamid, frame number, type 5, unix time, lat and lon * 1e5
        encoder.send(M.getSTREAM_DATA(), ByteBuffer.allocate(19).putShort((short) encoder.fepuid).putShort((short) 1)
                .putShort((short) 0).put((byte) 5).putInt((int) (System.currentTimeMillis() / 1000))
                .putInt(5_150_000).putInt(-12_000).array());
        waitFor(() -> markers().size() == 1);
        assertEquals(51.5, markers().get(0).getPosition().latitude, 1e-4);
        assertEquals(-0.12, markers().get(0).getPosition().longitude, 1e-4);
        tap(tabs.getTabAt(0).view);
        waitFor(() -> gpsOff);
    }

    // Details opens on the recordings tab; each tab puts its screen into the details frame.
    @Test(timeout = 120000)
    public void detailsTabsSwitchTheFrame() {
        TabLayout tabs = (TabLayout) Viewers.openStreamDetails(activity).binding.tabLayout;
        waitFor(() -> tab(activity) instanceof RecordingsFragment);
        tap(tabs.getTabAt(1).view);
        waitFor(() -> tab(activity) instanceof ViewerEventsFragment);
        tap(tabs.getTabAt(2).view);
        waitFor(() -> tab(activity) instanceof ViewerMapFragment);
        tap(tabs.getTabAt(0).view);
        waitFor(() -> tab(activity) instanceof RecordingsFragment);
    }

    // the stand-in map keeps its markers in a package-private list
    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        try {
            java.lang.reflect.Field f = com.google.android.gms.maps.GoogleMap.class.getDeclaredField("markers");
            f.setAccessible(true);
            return (List<Marker>) f.get(((ViewerMapFragment) tab(activity)).googleMap);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
