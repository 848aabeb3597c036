/*
 * Runs the encoder login flow against a new StandInServer on a free port for each test. Tests fill
 * the login fragment's form and tap connect, then poll the server's encoder list and the
 * navigation destination. Every activity started here is tracked and torn down. Because settings
 * are shared between activities, the auto-connect test saves auto-connect in the first activity
 * and expects a second activity to log in by itself. It also checks that leaving the record screen
 * does not reconnect at once. The local waitFor both sleeps and advances the main looper's clock,
 * so countdowns and delays advance.
 */
package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;
import testing.Encoders;

/** Encoder login, auto-connect at start only and encoder id reset against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EncoderLoginTest {
    private StandInServer server;
    private int port;
    /**
     * Every controller from start() is kept here, so tearDown can close every activity, including
     * ones from earlier in a test.
     */
    private final List<ActivityController<MainActivityEncoder>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Permissions and the AAC encoder must exist before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.aacEncoder();
        server = new StandInServer("admin:admin");
        port = server.start(0);
    }

    @After
    public void tearDown() {
        // The app is left: its model is cleared and stops reconnecting (settings are shared).
        for (ActivityController<MainActivityEncoder> controller : started) {
            // Destroying the activity clears its model, which stops reconnect attempts from
            // carrying into the next test through the shared settings.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private MainActivityEncoder start() {
        ActivityController<MainActivityEncoder> controller = Robolectric.buildActivity(MainActivityEncoder.class).setup();
        started.add(controller);
        // Idling lets the navigation graph put the login fragment in place before a test reaches
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static LoginEncoderFragment login(MainActivityEncoder activity) {
        // The nav host is the activity's primary navigation fragment, and the login screen is the
        // primary navigation fragment of its child manager; this returns null or throws if another
        // screen is showing.
        return (LoginEncoderFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void connect(LoginEncoderFragment fragment, String host, int port, String encoderId) {
        // In this form, secondDropdown holds the host, secondInput the port, firstInput the
        // encoder id and primaryButton connects.
        FormBinding binding = fragment.binding;
        ((EditText) binding.secondDropdown).setText(host);
        ((EditText) binding.secondInput).setText(String.valueOf(port));
        ((EditText) binding.firstInput).setText(encoderId);
        ((View) binding.primaryButton).performClick();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each sleeping 50 ms of wall time and advancing the looper's clock by
        // 50 ms, so a wait gives up after about 5 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void loginReachesRecordScreenAndServerSeesEncoderId() throws Exception {
        MainActivityEncoder activity = start();
        connect(login(activity), "127.0.0.1", port, "encoder-7");
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-7")));
        // Login must also navigate to the record screen, not just reach the server.
        assertEquals(R.id.EncoderVideoRecordFragment,
                Navigation.findNavController(activity, R.id.nav_host_encoder).getCurrentDestination().getId());
    }

    @Test
    public void wrongPortCountsDownToTheNextTry() throws Exception {
        MainActivityEncoder activity = start();
        // The test assumes nothing listens on port + 1, so the connection fails and the retry
        // countdown starts.
        connect(login(activity), "127.0.0.1", port + 1, "encoder-8");
        // The record screen's status shows the reconnect countdown, not Connected.
        assertTrue(waitFor(() -> activity.findViewById(R.id.tv_status) != null
                && ((TextView) activity.findViewById(R.id.tv_status)).getText().toString().matches("Connecting in \\d+ s")));
    }

    @Test
    public void resetIdPutsAndroidIdInForm() {
        // Sets the secure android_id that the reset is expected to copy into the id field.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3");
        MainActivityEncoder activity = start();
        LoginEncoderFragment fragment = login(activity);
        ((View) fragment.binding.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a1b2c3", ((EditText) fragment.binding.firstInput).getText().toString());
    }

    @Test
    public void autoConnectLogsInAtStartOnly() throws Exception {
        MainActivityEncoder first = start();
        connect(login(first), "127.0.0.1", port, "encoder-9");
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-9")
                && Encoders.current(first) instanceof EncoderVideoRecordFragment));
        // Auto-connect is saved only after the first login, so this activity's own start was
        // manual.
        first.viewModel.activeSettings.setAutoConnect(true);
        first.viewModel.saveSettings(false);

        // The record screen's leave button, tapped: the login screen comes back and stays.
        View leave = first.findViewById(R.id.iv_leave);
        // The leave button is tapped with real touch events at its centre in window coordinates,
        // so the screen's touch handling is exercised.
        int[] at = new int[2];
        leave.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            first.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + leave.getWidth() / 2f, at[1] + leave.getHeight() / 2f, 0));
        }
        assertTrue(waitFor(() -> server.connectedEncoders().isEmpty()));
        // The result is ignored: this is a pause of about 5 s to give an unwanted reconnect time
        // to happen, checked on the next line.
        waitFor(() -> !server.connectedEncoders().isEmpty());
        assertTrue(server.connectedEncoders().isEmpty());
        assertTrue(Encoders.current(first) instanceof LoginEncoderFragment);

        // A new activity reads the saved auto-connect setting and must log in with the stored id
        // without any form input.
        MainActivityEncoder second = start();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-9")
                && Encoders.current(second) instanceof EncoderVideoRecordFragment));
    }
}
