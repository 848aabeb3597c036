package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;

/** SOS (J25): the SOS key (284) held 2 s on the record screen sends EVENT_SOS, which the server lists. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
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

    @Test(timeout = 120000)
    public void heldSosKeySendsEventTheServerLists() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        int port = server.start(0);
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FormBinding form = ((LoginEncoderFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment()).binding;
        ((EditText) form.secondDropdown).setText("127.0.0.1");
        ((EditText) form.secondInput).setText(String.valueOf(port));
        ((EditText) form.firstInput).setText("sos-1");
        ((View) form.primaryButton).performClick();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("sos-1")));
        assertTrue(waitFor(() -> !"0".equals(activity.viewModel.getEncoderManager().fepuId)
                && activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                        .getPrimaryNavigationFragment() instanceof EncoderVideoRecordFragment record && record.isResumed()));

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 284)));
        assertTrue(waitFor(() -> server.events().stream().anyMatch(e -> e.contains("SOS"))));
    }
}
