package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.encoder.connection.EncoderConnection;
import app.recorder.ColorFormat;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;

/** SD card (J26): ejecting media while recording shows the unmount toast and stops recording; mounting shows its toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class SdCardTest {
    private final StandInServer server = new StandInServer("admin:admin");
    private MainActivityEncoder activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.viewModel.getEncoderManager().stopStreaming(true, true);
        }
        server.stop();
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 100);
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            activity.viewModel.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    @Test(timeout = 120000)
    public void ejectStopsRecordingAndMountIsShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(RuntimeEnvironment.getApplication());
        Devices.h264Encoder();
        int port = server.start(0);
        activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FormBinding form = ((LoginEncoderFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment()).binding;
        ((EditText) form.secondDropdown).setText("127.0.0.1");
        ((EditText) form.secondInput).setText(String.valueOf(port));
        ((EditText) form.firstInput).setText("sd-1");
        ((View) form.primaryButton).performClick();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("sd-1") && activity.findViewById(R.id.iv_record) != null));

        activity.viewModel.settings.setEnableRecordings(true);
        activity.findViewById(R.id.iv_record).performClick();
        EncoderConnection encoder = activity.viewModel.getEncoderManager();
        assertTrue(waitFor(() -> encoder.archiver != null && encoder.archiver.recording));

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        assertTrue(waitFor(() -> !encoder.archiver.recording));
        assertEquals(activity.getString(R.string.sd_card_unmount), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.viewModel.getPreferences().isRec());

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sd_card_mount), ShadowToast.getTextOfLatestToast());
    }
}
