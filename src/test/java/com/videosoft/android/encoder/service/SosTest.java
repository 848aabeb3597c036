package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import permissions.AppPermissions;
import server.StandInServer;
import testing.Encoders;

/** SOS (J25): the SOS key (284) held 2 s on the record screen sends EVENT_SOS, which the server lists. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private final StandInServer server = new StandInServer("admin:admin");

    @After
    public void tearDown() {
        server.stop();
    }

    @Test(timeout = 120000)
    public void heldSosKeySendsEventTheServerLists() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        int port = server.start(0);
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Encoders.logIn(activity, server, port, "sos-1", i -> { });

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 284)));
        assertTrue(waitFor(() -> server.events().stream().anyMatch(e -> e.contains("SOS"))));
    }
}
