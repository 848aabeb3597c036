/*
 * Checks how recording reacts to removable storage. After the record screen is reached through
 * Encoders.recordScreen and recording has started, a media-eject broadcast must stop the archiver.
 * It must also show the unmount toast and clear the stored recording flag. A later mount broadcast
 * only shows its own toast. Camera frames keep flowing through Encoders.cameraFrames during every
 * wait.
 */
package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.encoder.connection.EncoderConnection;
import server.StandInServer;
import testing.Devices;
import testing.Encoders;

/** SD card: ejecting media while recording shows the unmount toast and stops recording; mounting shows its toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class SdCardTest {
    private final StandInServer server = new StandInServer("admin:admin");
    /**
     * Kept in a field so tearDown can stop streaming even when the test fails part-way.
     */
    private MainActivityEncoder activity;

    @After
    public void tearDown() {
        if (activity != null) {
            // Stops the encoder's streaming before the server goes down.
            activity.viewModel.getEncoderManager().stopStreaming(true, true);
        }
        server.stop();
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each wait keeps feeding camera frames to the activity, because recording needs frames to
        // advance.
        return Encoders.waitFor(Encoders.cameraFrames(activity), condition);
    }

    @Test(timeout = 120000)
    public void ejectStopsRecordingAndMountIsShown() throws Exception {
        int port = server.start(0);
        activity = Encoders.recordScreen(server, port, "sd-1");

        // Recording is enabled in settings before the click; the test expects the archiver to
        // exist and record only after this.
        activity.viewModel.settings.setEnableRecordings(true);
        activity.findViewById(R.id.iv_record).performClick();
        EncoderConnection encoder = activity.viewModel.getEncoderManager();
        // archiver is null until recording first starts, hence the null check inside the wait.
        assertTrue(waitFor(() -> encoder.archiver != null && encoder.archiver.recording));

        // Sent through the activity, so a receiver that the record screen registered for media
        // events gets it; the URI names a removable volume.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        assertTrue(waitFor(() -> !encoder.archiver.recording));
        assertEquals(activity.getString(R.string.sd_card_unmount), ShadowToast.getTextOfLatestToast());
        // The stored recording flag must be cleared as well, not just the archiver stopped.
        assertFalse(activity.viewModel.getPreferences().isRec());

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
        // Mounting makes no recording change to wait for, so idling the main looper is enough to
        // run the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sd_card_mount), ShadowToast.getTextOfLatestToast());
    }
}
