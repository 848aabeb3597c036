/*
 * Sends GPS fixes from a logged-in encoder to the StandInServer. Send-location is switched on
 * before login, and the device reports a GPS feature. A viewer then sends GPS_REQUEST with an
 * empty JSON body, which the server answers with GPS_SEND to the encoder and which shows up as
 * gpsEnabled. A fix simulated through LocationManager must then arrive at the server as its last
 * position.
 */
package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.waitFor;
import static testing.Encoders.M;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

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
import testing.Encoders.StreamViewer;

/** GPS: with send-location on, a viewer's GPS_REQUEST makes the server send GPS_SEND; the fixes become its positions. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    private final StandInServer server = new StandInServer("admin:admin");

    @After
    public void tearDown() {
        server.stop();
    }

    @Test(timeout = 120000)
    public void gpsSendMakesEncoderSendPositions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        // The location code may check for this system feature before asking for fixes.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location.gps", true);
        int port = server.start(0);
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.viewModel.activeSettings.setSendLocation(true);
        // No camera frames are needed for this test, so the frame step passed to logIn does
        // nothing.
        Encoders.logIn(activity, server, port, "gps-1", i -> { });

        // try-with-resources closes the viewer's connection even when an assertion fails.
        try (StreamViewer viewer = new StreamViewer(port)) {
            viewer.send(M.getGPS_REQUEST(), "{}");
            // Waiting for gpsEnabled ensures a listener is registered before the fix is simulated;
            // a fix sent earlier could be missed.
            assertTrue(waitFor(() -> activity.viewModel.getEncoderManager().gpsEnabled));

            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.12345);
            fix.setLongitude(8.54321);
            fix.setTime(System.currentTimeMillis());
            // simulateLocation hands the fix to the registered listeners for its provider.
            shadowOf(locations).simulateLocation(fix);
            assertTrue(waitFor(() -> server.lastGpsPosition() != null));
            // Index 0 of the server's stored position holds latitude and index 1 longitude; a 1e-4
            // tolerance allows for rounding on the way.
            assertEquals(47.12345, server.lastGpsPosition()[0], 1e-4);
            assertEquals(8.54321, server.lastGpsPosition()[1], 1e-4);
        }
    }
}
