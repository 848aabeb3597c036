/*
 * Drives one encoder session from the app into BackgroundService and back again, against a
 * StandInServer on a free local port. The test registers the service's binder first, so that
 * binding from MainActivityEncoder reaches this same service instance. It logs in and taps the
 * background button. It then delivers the started intent itself and waits until the service holds
 * its own server link and a subscribed viewer gets frames. Cycling the activity through
 * pause-to-resume stands for returning to the app: the service stops and disconnects, and the
 * activity's encoder logs in again. Camera frames are pushed by hand through serviceFrame while
 * any wait is running.
 */
package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.recorder.ColorFormat;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;
import testing.Encoders;
import testing.Encoders.StreamViewer;

/** Background streaming: "continue in background" hands the stream to BackgroundService; back in the app it stops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class BackgroundStreamTest {
    /**
     * Starting on port 0 lets the server pick a free port, which start returns and every later
     * step uses.
     */
    private final StandInServer server = new StandInServer("admin:admin");
    private BackgroundService service;
    private StreamViewer viewer;

    /**
     * Closes the viewer before stopping the service and the server; each is null-checked because
     * an assertion may fail before it is created.
     */
    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        if (service != null) {
            service.stopEncoding();
        }
        server.stop();
    }

    /** A step for Encoders.waitFor: camera frames (none under Robolectric) are fed at the service's frame callback. */
    private void serviceFrame(int round) {
        // processingThread is non-null only while the service is encoding, so frames are fed only
        // then; the round number is ignored.
        if (service.processingThread != null) {
            // An NV21 frame takes 12 bits a pixel, so 640x480 needs 640*480*3/2 = 460800 bytes; a
            // flat grey fill is enough for the codec.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) 90);
            service.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
        }
    }

    /**
     * Every wait in this test keeps feeding service frames, since the encoder under test has no
     * camera to pull them from.
     */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return Encoders.waitFor(this::serviceFrame, condition);
    }

    @Test(timeout = 120000)
    public void backgroundServiceStreamsUntilAppReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(app);
        Devices.h264Encoder();
        int port = server.start(0);
        ServiceController<BackgroundService> serviceController = Robolectric.buildService(BackgroundService.class).create();
        service = serviceController.get();
        // Without this mapping, bindService from the activity would not return this instance's
        // binder, and the assertions would be watching a different service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
        ActivityController<MainActivityEncoder> controller = Robolectric.buildActivity(MainActivityEncoder.class).setup();
        MainActivityEncoder activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Encoders.logIn(activity, server, port, "bg-1", this::serviceFrame);

        new PreferencesHelper(app).saveTargetProfile(2); // the low profile (320x240) keeps the software codec quick
        activity.findViewById(R.id.iv_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only records the start request under Robolectric, so the test reads it back
        // and checks that it targets BackgroundService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        // Runs onStartCommand with the activity's own intent; only after this is the foreground
        // notification expected.
        serviceController.withIntent(started).startCommand(0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A fepuId of "0" means no id has been assigned, so the wait needs both a real id and the
        // server's own list of encoders.
        assertTrue(waitFor(() -> service.connection != null && !"0".equals(service.connection.fepuId)
                && server.connectedEncoders().contains("bg-1")));

        viewer = new StreamViewer(port).subscribe();
        assertTrue(waitFor(() -> viewer.framesAfterInfo(null) >= 2));

        // The full pause, stop, restart, start, resume cycle is what counts as the app being
        // reopened.
        controller.pause().stop().restart().start().resume();
        // Both conditions are needed: running going false alone would not show that the service's
        // socket was closed.
        assertTrue(waitFor(() -> !service.running && service.connection.socket != null && !service.connection.socket.isSocketConnected()));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After handing back, the activity's own connection must reappear on the server with an
        // assigned id.
        assertTrue(waitFor(() -> server.connectedEncoders().contains("bg-1")
                && !"0".equals(activity.viewModel.getEncoderManager().fepuId)));
    }
}
