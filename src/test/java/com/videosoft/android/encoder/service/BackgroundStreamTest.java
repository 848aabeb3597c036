package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.recorder.ColorFormat;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;

/** Background streaming (J23): "continue in background" hands the stream to BackgroundService; back in the app it stops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class BackgroundStreamTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;
    private final StandInServer server = new StandInServer("admin:admin");
    private final AtomicInteger videoFrames = new AtomicInteger();
    private BackgroundService service;
    private Socket viewer;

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

    /** Polls while the looper runs; camera frames (none under Robolectric) are fed at the service's frame callback. */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 90);
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            if (service.processingThread != null) {
                service.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private static void send(DataOutputStream out, short type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private void subscribe(int port) throws Exception {
        viewer = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
        DataInputStream in = new DataInputStream(viewer.getInputStream());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        send(out, M.getCLIENT_CCS_LOGIN_Mh2AYeg(), "{\"username\":\"admin\",\"password\":\"" + hex + "\"}");
        send(out, M.getSTREAM_SUBSCRIBE_Mh2AYeg(), "{\"fepuid\":\"1\",\"streamid\":\"1\"}");
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    short type = in.readShort();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    if (type == M.getSTREAM_DATA_Mh2AYeg() && (body[6] & 0xff) < 2) {
                        videoFrames.incrementAndGet();
                    }
                }
            } catch (Exception closed) {
                // the test ends
            }
        });
        reader.setDaemon(true);
        reader.start();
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
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
        ActivityController<MainActivityEncoder> controller = Robolectric.buildActivity(MainActivityEncoder.class).setup();
        MainActivityEncoder activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        FormBinding form = ((LoginEncoderFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment()).binding;
        ((EditText) form.secondDropdown).setText("127.0.0.1");
        ((EditText) form.secondInput).setText(String.valueOf(port));
        ((EditText) form.firstInput).setText("bg-1");
        ((View) form.primaryButton).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getPrimaryNavigationFragment() instanceof EncoderVideoRecordFragment record && record.isResumed()
                && !"0".equals(activity.viewModel.getEncoderManager().fepuId)));

        new PreferencesHelper(app).saveTargetProfile(2); // the low profile (320x240) keeps the software codec quick
        activity.findViewById(R.id.iv_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        serviceController.withIntent(started).startCommand(0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(waitFor(() -> service.connection != null && !"0".equals(service.connection.fepuId)
                && server.connectedEncoders().contains("bg-1")));

        subscribe(port);
        assertTrue(waitFor(() -> videoFrames.get() >= 2));

        controller.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> !service.running && service.connection.socket != null && !service.connection.socket.isSocketConnected()));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(waitFor(() -> server.connectedEncoders().contains("bg-1")
                && !"0".equals(activity.viewModel.getEncoderManager().fepuId)));
    }
}
