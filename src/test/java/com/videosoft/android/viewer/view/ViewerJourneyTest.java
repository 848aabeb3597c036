/*
 * Drives MainActivityViewer under Robolectric through its PIN, login, streams list, encoder filter
 * and server list screens, against a StandInServer that holds the account viewer:secret and has
 * one encoder, cam1, connected before each test. The fields port and user are read by the logIn
 * helper each time it fills the form, so a test can change them between logins to dial another
 * port or log in as another user. Each test reaches the login form through openLogin or
 * Viewers.logIn, then uses waitFor for every screen, row or dialog change, because replies come
 * from the server after a click returns.
 */
package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Viewers.current;
import static testing.Viewers.idle;
import static testing.Viewers.waitFor;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import testing.Viewers;

/** The viewer against the stand-in server with one encoder (a plain socket client) connected. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJourneyTest {
    private StandInServer server;
    /**
     * The port the server listens on. The logIn helper types it at every call, so
     * failedConnectStopsRetryingOnceClosed can point a login at a closed port and then back again.
     */
    private int port;
    private Viewers.Encoder encoder;
    /**
     * The user name the logIn helper types. It starts as viewer, the only account the server is
     * created with, and serverListKeepsSecondServerAndChosenDefaultAcrossRestart changes it to
     * guest after adding that account.
     */
    private String user = "viewer";

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("viewer:secret");
        // Every login in these tests dials the port this call returns.
        port = server.start(0);
        // cam1 is the encoder name the list assertions look for, and null gives it no handler for
        // the messages it receives.
        encoder = Viewers.connectEncoder(port, "cam1", null);
    }

    @After
    public void tearDown() throws Exception {
        // Only cam1 is closed here, so tests that connect a second encoder close it themselves.
        encoder.socket.close();
        server.stop();
    }

    // The viewer opens on the PIN screen, whose button leads to the login form.
    @Test(timeout = 120000)
    public void opensOnPinScreenAndGoesOnToLogin() {
        MainActivityViewer activity = Robolectric.buildActivity(MainActivityViewer.class).setup().get();
        // Once set up, the view model's uniqueId holds the same value as the protocol's fepuId.
        assertEquals(activity.viewModel().uniqueId, activity.viewModel().protocol.fepuId);
        assertTrue(current(activity) instanceof PinFragment);
        current(activity).requireView().findViewById(R.id.pin_continue).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
    }

    // A wrong password shows the failure dialog, the right one opens the streams screen.
    @Test(timeout = 120000)
    public void wrongPasswordShowsDialogRightOneLogsIn() {
        MainActivityViewer activity = openLogin();
        // logIn idles only once, so the failure dialog may still be on its way and is waited for
        // below.
        logIn(activity, "127.0.0.1", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getTitle()).startsWith("Authentication failed"));
        // The login form is still the current fragment after a failed login, so the same helper
        // can retry with the right password.
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
    }

    // A login that cannot connect retries every 2 s until the next login closes it: back on the login form
    // after a good login and a log out, no more "Connection failed" comes.
    @Test(timeout = 120000)
    public void failedConnectStopsRetryingOnceClosed() throws Exception {
        int good = port;
        // The ServerSocket is bound to a free port and closed at the end of the try block, so
        // nothing listens on that port and the first login cannot connect.
        try (java.net.ServerSocket unused = new java.net.ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        MainActivityViewer activity = openLogin();
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the port before this login makes it succeed, and per the test's comment this
        // login also closes the retrying one.
        port = good;
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
        current(activity).requireView().findViewById(R.id.ic_reset).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
        // The count is taken after the logout. Fifty rounds of idle and 100 ms sleep give about 5
        // s, enough for two retries at 2 s, so an equal count afterwards shows that no retry toast
        // was shown.
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // The group shows the encoder online with its stream; the filter hides it offline; log out.
    @Test(timeout = 120000)
    public void listsGroupEncoderAndStreamFiltersAndLogsOut() {
        MainActivityViewer activity = openLogin();
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
        ViewerMainFragment main = (ViewerMainFragment) current(activity);
        ViewerAllStreamsFragment list = Viewers.streamsList(activity);
        RecyclerView groups = list.binding.recyclerView;
        // The list must hold exactly one group, titled Encoders, before its row is clicked.
        waitFor(() -> groups.getChildCount() == 1 && "Encoders".contentEquals(text(groups.getChildAt(0), R.id.group_tv)));
        // Clicking the group row shows its fepu_recyclerview, the list of encoder rows.
        groups.getChildAt(0).performClick();
        RecyclerView encoders = groups.getChildAt(0).findViewById(R.id.fepu_recyclerview);
        waitFor(() -> encoders.getChildCount() == 1 && "cam1".contentEquals(text(encoders.getChildAt(0), R.id.fepu_tv)));
        // The view model must hold one group as well as one group row.
        assertEquals(1, list.getViewModel().groups.size());
        // Clicking the encoder row shows its stream_recycler, where cam1's single stream is listed
        // as "cam1 stream".
        encoders.getChildAt(0).performClick();
        RecyclerView streams = encoders.getChildAt(0).findViewById(R.id.stream_recycler);
        waitFor(() -> streams.getChildCount() == 1 && "cam1 stream".contentEquals(text(streams.getChildAt(0), R.id.stream_tv)));

        // offline only: the online encoder's group is hidden with it
        chooseFilter(main, 2);
        waitFor(() -> groups.getChildAt(0).getVisibility() == View.GONE);
        // Filter 1 brings the online encoder row back into view, as the wait that follows checks.
        chooseFilter(main, 1);
        waitFor(() -> encoders.getChildAt(0) != null && encoders.getChildAt(0).getVisibility() == View.VISIBLE);

        main.requireView().findViewById(R.id.ic_reset).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
    }

    // An encoder that comes online while a stream is watched is listed on return, beside the open encoder, and its
    // stream opens too.
    @Test(timeout = 120000)
    public void encoderComingOnlineDuringAStreamIsListedOnReturnAndOpens() throws Exception {
        MainActivityViewer activity = Viewers.logIn(port, "viewer", "secret");
        Viewers.openStream(activity);
        // cam2 comes online while cam1's stream is open, so the list screen is not showing when
        // the view model learns of it.
        Viewers.Encoder second = Viewers.connectEncoder(port, "cam2", null);
        try {
            // The view model must hold both encoders before the test goes back, so the list that
            // is rebuilt on return has both to show.
            waitFor(() -> activity.viewModel().groups.get(0).getFepus().size() == 2);
            // Presses back one step at a time, with idle in between, until the streams screen is
            // current.
            while (!(current(activity) instanceof ViewerMainFragment)) {
                activity.getOnBackPressedDispatcher().onBackPressed();
                idle();
            }
            waitFor(() -> "cam1 cam2".equals(encoderNames(activity)));
            RecyclerView encoders = encoders(activity);
            // The first encoder, whose stream was opened, still shows its streams on return.
            assertTrue(encoders.getChildAt(0).findViewById(R.id.stream_recycler).isShown());
            Viewers.tap(encoders.getChildAt(1));
            RecyclerView streams = encoders.getChildAt(1).findViewById(R.id.stream_recycler);
            waitFor(() -> streams.getChildCount() == 1 && streams.isShown());
            Viewers.tap(streams.getChildAt(0));
            waitFor(() -> current(activity) instanceof VideoViewerFragment);
        } finally {
            // cam2 is closed here because tearDown closes only cam1.
            second.socket.close();
        }
    }

    // "Offline" with an online and an offline encoder in the group shows the group with the offline encoder alone.
    @Test(timeout = 120000)
    public void offlineFilterShowsTheOfflineEncoderOfAMixedGroup() throws Exception {
        Viewers.connectEncoder(port, "cam2", null).socket.close();
        waitFor(() -> server.connectedEncoders().equals(java.util.List.of("cam1")));
        MainActivityViewer activity = Viewers.logIn(port, "viewer", "secret");
        RecyclerView groups = Viewers.streamsList(activity).binding.recyclerView;
        waitFor(() -> groups.getChildCount() == 1);
        Viewers.tap(groups.getChildAt(0));
        waitFor(() -> "cam1 cam2".equals(encoderNames(activity)));
        chooseFilter((ViewerMainFragment) current(activity), 2);
        // With filter 2, the group stays shown and only cam2's row is visible, so encoderNames
        // returns "cam2".
        waitFor(() -> groups.getChildAt(0).isShown() && "cam2".equals(encoderNames(activity)));
    }

    /**
     * Returns null while the group list has no row, and encoderNames turns that into an empty
     * string, so a waitFor on names keeps waiting instead of failing.
     */
    private static RecyclerView encoders(MainActivityViewer activity) {
        RecyclerView groups = Viewers.streamsList(activity).binding.recyclerView;
        return groups.getChildCount() == 0 ? null : groups.getChildAt(0).findViewById(R.id.fepu_recyclerview);
    }

    /** The names of the encoder rows shown in the first group. */
    private static String encoderNames(MainActivityViewer activity) {
        RecyclerView encoders = encoders(activity);
        StringBuilder names = new StringBuilder();
        // Rows hidden by the filter are skipped. For example, with cam1 hidden and cam2 shown the
        // result is "cam2", and with both shown it is "cam1 cam2".
        for (int i = 0; encoders != null && i < encoders.getChildCount(); i++) {
            if (encoders.getChildAt(i).isShown()) {
                names.append(names.length() == 0 ? "" : " ").append(text(encoders.getChildAt(i), R.id.fepu_tv));
            }
        }
        return names.toString();
    }

    // Two servers logged in to are listed by name on the server screen the streams toolbar opens; the one
    // picked stays the default across a restart, which fills the login form with it and lists both again.
    @Test(timeout = 120000)
    public void serverListKeepsSecondServerAndChosenDefaultAcrossRestart() {
        // Robolectric's spinner tells its listener of every setSelection; a device's only of a change,
        // at layout (the server screen sets the selection it is told of again).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Adds a second account so the second login below, as guest, succeeds.
        server.addUser("guest:secret");
        MainActivityViewer activity = openLogin();
        logIn(activity, "127.0.0.1", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);
        current(activity).requireView().findViewById(R.id.ic_reset).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
        user = "guest";
        // A second login, as guest with host localhost, after the first one has logged out. The
        // server screen then lists the two by name.
        logIn(activity, "localhost", "secret");
        waitFor(() -> current(activity) instanceof ViewerMainFragment);

        RecyclerView rows = openServerScreen(activity);
        waitFor(() -> "viewer guest".equals(names(rows)));
        // Picking the first row (viewer) must set the view model's selectedIndex to 0, which makes
        // it the default for the restart.
        rows.getChildAt(0).performClick();
        waitFor(() -> Integer.valueOf(0).equals(activity.viewModel().selectedIndex.getValue()));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // A new activity stands for the restart. Its login form must come filled from the default
        // picked above, and the login button is pressed without typing into any field.
        MainActivityViewer restarted = openLogin();
        LoginViewerFragment login = (LoginViewerFragment) current(restarted);
        assertEquals("127.0.0.1", login.binding.hostInput.getText().toString());
        assertEquals("viewer", login.binding.userInput.getText().toString());
        login.binding.loginButton.performClick();
        waitFor(() -> current(restarted) instanceof ViewerMainFragment);
        RecyclerView again = openServerScreen(restarted);
        waitFor(() -> "viewer guest".equals(names(again)));
    }

    /**
     * The settings icon gets a touch down and a touch up, 50 ms apart at (1,1), instead of a
     * click. The method waits for the server screen and returns its server_recycler.
     */
    private RecyclerView openServerScreen(MainActivityViewer activity) {
        View icon = current(activity).requireView().findViewById(R.id.ic_settings);
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> current(activity) instanceof ViewerSettingsServerFragment);
        return (RecyclerView) ((ViewerSettingsServerFragment) current(activity)).binding.serverRecycler;
    }

    /**
     * Joins the server_name text of every row with single spaces, whether the row is shown or not.
     */
    private static String names(RecyclerView rows) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(i == 0 ? "" : " ").append(text(rows.getChildAt(i), R.id.server_name));
        }
        return names.toString();
    }

    /**
     * Each call builds a new activity and presses the PIN screen's continue, so callers start on
     * the login form.
     */
    private MainActivityViewer openLogin() {
        ActivityController<MainActivityViewer> controller = Robolectric.buildActivity(MainActivityViewer.class).setup();
        MainActivityViewer activity = controller.get();
        current(activity).requireView().findViewById(R.id.pin_continue).performClick();
        waitFor(() -> current(activity) instanceof LoginViewerFragment);
        return activity;
    }

    /**
     * Needs the login form to be current, since the cast fails otherwise. Host and password come
     * from the arguments, port and user from the fields, and the single idle does not wait for the
     * reply.
     */
    private void logIn(MainActivityViewer activity, String host, String password) {
        LoginViewerFragment login = (LoginViewerFragment) current(activity);
        login.binding.hostInput.setText(host);
        login.binding.portInput.setText(String.valueOf(port));
        login.binding.userInput.setText(user);
        login.binding.passwordInput.setText(password);
        login.binding.loginButton.performClick();
        idle();
    }

    /**
     * Opens the filter popup and calls its item listener directly with the item id. The
     * assertNotNull confirms that the click created a popup.
     */
    private void chooseFilter(ViewerMainFragment main, int id) {
        main.requireView().findViewById(R.id.ic_encoder_filter).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * The view with that id must be a TextView, or the cast throws.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
