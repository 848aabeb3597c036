/*
 * Sends SOS events by holding a hardware key. holdSosKey waits until the record screen shows
 * Connected, then broadcasts the key down and the key up about 2.5 s apart. It then waits until
 * the server has stored at least the expected number of SOS events. The test holds the key twice,
 * 6 s apart. It expects exactly two stored events whose third '|'-separated fields differ.
 */
package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;
import testing.Encoders;

/** SOS: the SOS key (284) held 2 s on the record screen sends EVENT_SOS, which the server lists; each hold its own. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private final StandInServer server = new StandInServer("admin:admin");

    @After
    public void tearDown() {
        server.stop();
    }

    /** Holds the SOS key about 2.5 s once the screen shows the link up, and waits for the server to store one more SOS event. */
    private void holdSosKey(MainActivityEncoder activity, int stored) throws InterruptedException {
        // Sending the key before the link is up could lose the event, so the Connected status is
        // awaited first.
        TextView status = activity.findViewById(R.id.tv_status);
        assertTrue(waitFor(() -> activity.getString(R.string.status_connected).equals(status.getText().toString())));
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 284)));
        // The 2500 ms target is wall-clock time, above the 2 s hold.
        long up = System.currentTimeMillis() + 2500;
        // The result is ignored: this wait is used only as a pause that keeps the looper running
        // until the hold time has passed.
        waitFor(() -> System.currentTimeMillis() > up);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, 284)));
        // At least stored events containing "SOS", so the first call waits for one and the second
        // for two.
        assertTrue(waitFor(() -> server.events().stream().filter(e -> e.contains("SOS")).count() >= stored));
    }

    @Test(timeout = 120000)
    public void sosKeyHeldTwiceSendsTwoEventsTheServerLists() throws Exception {
        Devices.aacEncoder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        int port = server.start(0);
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Encoders.logIn(activity, server, port, "sos-1", i -> { });

        holdSosKey(activity, 1);
        // A 6 s gap between the holds, during which the looper keeps running.
        long later = System.currentTimeMillis() + 6000;
        waitFor(() -> System.currentTimeMillis() > later);
        holdSosKey(activity, 2);
        List<String> sos = server.events();
        // The size check counts every stored event, not just SOS ones, so any extra event fails
        // it; the list's text becomes the failure message.
        assertEquals(sos.toString(), 2, sos.size());
        // Splitting on a literal '|' (escaped for the regex) and comparing index 2 requires each
        // event to have at least three fields.
        assertNotEquals(sos.get(0).split("\\|")[2], sos.get(1).split("\\|")[2]);
    }
}
