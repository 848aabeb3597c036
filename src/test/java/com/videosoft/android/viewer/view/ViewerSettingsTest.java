/*
 * Checks that the viewer's recording settings, changed from a live stream's settings screen,
 * survive a logout and a new login against a StandInServer with one encoder. The test types a
 * folder name, toggles the switch, backs out to the login form and logs in again. It then expects
 * the saved folder text, the switch checked and the storage location on the SD card.
 */
package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Viewers.current;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;
import testing.Devices;
import testing.Viewers;

/**
 * SdCardContext gives the app a second external files directory, named sdcard, and the last
 * assertion expects the storage location ExternalSDCard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.SdCardContext.class)
public class ViewerSettingsTest {
    private StandInServer server;
    private Viewers.Encoder encoder;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        port = server.start(0);
        encoder = Viewers.connectEncoder(port, "cam1", null);
    }

    @After
    public void tearDown() throws Exception {
        encoder.socket.close();
        server.stop();
    }

    // From the live view, the folder saved on the SD card and the bandwidth switch are kept at the next login.
    @Test(timeout = 120000)
    public void settingsAreKeptAtNextLogin() {
        MainActivityViewer activity = Viewers.logIn(port, "viewer", "secret");
        ViewerSettingsFragment settings = openSettings(activity);
        ((EditText) settings.binding.firstInput).setText("Clips");
        // The prefix before submitting, so the wait can tell when the submitted name has replaced
        // it.
        String before = activity.viewModel().profile.getFolderPrefix();
        tap(settings.binding.submitButton);
        // the typed name goes through setRecordingFolder's pattern, blank as in the first commit: the test keeps what it makes
        waitFor(() -> !before.equals(activity.viewModel().profile.getFolderPrefix())
                && ((TextView) settings.binding.firstDropdown).getText().toString().endsWith("/" + activity.viewModel().profile.getFolderPrefix()));
        // Kept after the wait so the check at the next login compares against what the app
        // produced.
        String saved = activity.viewModel().profile.getFolderPrefix();
        // One tap is expected to leave the switch checked, as asserted after the next login.
        tap((SwitchCompat) settings.binding.primaryButton);
        tap(settings.requireView().findViewById(R.id.ic_back));
        waitFor(() -> current(activity) instanceof VideoViewerFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
        tap(current(activity).requireView().findViewById(R.id.ic_reset));
        waitFor(() -> current(activity) instanceof LoginViewerFragment);

        // Logs in again from the login form on the same activity, so what was saved must come back
        // on this new login.
        Viewers.submitLogin(activity, port, "viewer", "secret");
        ViewerSettingsFragment again = openSettings(activity);
        assertEquals(saved, ((EditText) again.binding.firstInput).getText().toString());
        assertTrue(((SwitchCompat) again.binding.primaryButton).isChecked());
        assertEquals("ExternalSDCard", activity.viewModel().profile.getStorageLocation());
    }

    /**
     * Used twice. Each call opens a stream, taps its settings button and waits for the settings
     * screen.
     */
    private static ViewerSettingsFragment openSettings(MainActivityViewer activity) {
        tap(Viewers.openStream(activity).binding.settingsButton);
        waitFor(() -> current(activity) instanceof ViewerSettingsFragment);
        return (ViewerSettingsFragment) current(activity);
    }
}
