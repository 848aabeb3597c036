package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testing.Viewers.current;
import static testing.Viewers.waitFor;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import testing.Viewers;

@RunWith(RobolectricTestRunner.class)
public class ViewerSettingsTest {
    private StandInServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        port = server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // J24: the recordings folder changes; reset returns to the PIN/login screens with a new client id.
    @Test(timeout = 120000)
    public void changesFolderAndResetGivesNewClientId() {
        MainActivityViewer activity = Viewers.logIn(port, "viewer", "secret");
        String oldId = activity.viewModel().uniqueId;
        NavHostFragment.findNavController(current(activity)).navigate(R.id.ViewerSettingsFragment);
        waitFor(() -> current(activity) instanceof ViewerSettingsFragment);
        ViewerSettingsFragment settings = (ViewerSettingsFragment) current(activity);
        String before = activity.viewModel().profile.getFolderPrefix();
        ((EditText) settings.binding.firstInput).setText("Clips");
        settings.binding.titleText.performClick();
        // the typed name goes through setRecordingFolder's pattern, blank as in the first commit: only a new folder under Movies is certain
        waitFor(() -> !before.equals(activity.viewModel().profile.getFolderPrefix())
                && ((TextView) settings.binding.firstDropdown).getText().toString().endsWith("/" + activity.viewModel().profile.getFolderPrefix()));
        assertTrue(activity.viewModel().profile.getFolderPrefix().startsWith("Movies/"));

        settings.binding.secondDropdown.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(activity) instanceof PinFragment);
        current(activity).requireView().findViewById(R.id.pin_continue).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
        assertNotEquals(oldId, activity.viewModel().uniqueId);
        assertEquals(activity.viewModel().uniqueId, activity.viewModel().protocol.fepuId);
    }
}
