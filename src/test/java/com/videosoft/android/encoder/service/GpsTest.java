package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;

/** GPS (J24): with send-location on, a viewer's GPS_REQUEST makes the server send GPS_SEND; the fixes become its positions. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    private final StandInServer server = new StandInServer("admin:admin");

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private static void send(DataOutputStream out, int type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    @Test(timeout = 120000)
    public void gpsSendMakesEncoderSendPositions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location.gps", true);
        int port = server.start(0);
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.viewModel.activeSettings.setSendLocation(true);
        FormBinding form = ((LoginEncoderFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment()).binding;
        ((EditText) form.secondDropdown).setText("127.0.0.1");
        ((EditText) form.secondInput).setText(String.valueOf(port));
        ((EditText) form.firstInput).setText("gps-1");
        ((View) form.primaryButton).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getPrimaryNavigationFragment() instanceof EncoderVideoRecordFragment record && record.isResumed()
                && !"0".equals(activity.viewModel.getEncoderManager().fepuId)));

        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        try (Socket viewer = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
            send(out, 0x0200, "{\"username\":\"admin\",\"password\":\"" + hash + "\"}");
            send(out, 0x0700, "{}");
            assertTrue(waitFor(() -> activity.viewModel.getEncoderManager().gpsEnabled));

            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.12345);
            fix.setLongitude(8.54321);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            assertTrue(waitFor(() -> server.lastGpsPosition() != null));
            assertEquals(47.12345, server.lastGpsPosition()[0], 1e-4);
            assertEquals(8.54321, server.lastGpsPosition()[1], 1e-4);
        }
    }
}
