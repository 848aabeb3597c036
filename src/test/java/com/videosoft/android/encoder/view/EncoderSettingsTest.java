/*
 * Checks that changes made on the encoder settings screens of MainActivityEncoder reach the view
 * model and the stored preferences and survive an activity recreate, and that a reset returns to
 * login with a new view model. Each test builds the activity, navigates to the main settings
 * destination and clicks rows as a user would. idle runs the queued main-looper work after each
 * step, screen finds the view of the fragment now shown in the nav host, and rowSwitch reaches the
 * switch inside one section row.
 */
package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.videosoft.android.encoder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.encoder2.EncoderViewModel;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.view.BootReceiver;
import com.videosoft.android.encoder.model.EncoderSettings;

/** Encoder settings (main + reset, profiles, RTSP source) through MainActivityEncoder. */
@RunWith(RobolectricTestRunner.class)
public class EncoderSettingsTest {
    private static void idle() {
        // Runs everything queued on the main looper, so navigation and click work posted there has
        // finished before the next step or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NavController nav(MainActivityEncoder activity) {
        // Looks up the controller of the nav_host_encoder container.
        return Navigation.findNavController(activity, R.id.nav_host_encoder);
    }

    private static View screen(MainActivityEncoder activity) {
        // Goes two levels down: the activity's primary navigation fragment is the nav host, and
        // that host's own primary navigation fragment is the destination on screen.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    private static CompoundButton rowSwitch(View screen, int section) {
        // Each section row holds a field_sw switch; the row id picks which one.
        return screen.findViewById(section).findViewById(R.id.field_sw);
    }

    @Test
    public void switchSurvivesRecreateAndResetReturnsToLogin() {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivityEncoder> controller = Robolectric.buildActivity(MainActivityEncoder.class).setup();
        idle();
        nav(controller.get()).navigate(R.id.EncoderSettingsMainFragment);
        idle();
        View main = screen(controller.get());
        // Live video starts on; turning it off must disable the audio row's switch.
        assertTrue(rowSwitch(main, R.id.section_video).isChecked());
        rowSwitch(main, R.id.section_video).performClick();
        assertFalse(rowSwitch(main, R.id.section_audio).isEnabled());

        // recreate() destroys and rebuilds the activity, so the unchecked switch and the false
        // live-video flag must come back from what was kept.
        controller.recreate();
        idle();
        main = screen(controller.get());
        assertFalse(rowSwitch(main, R.id.section_video).isChecked());
        assertFalse(controller.get().viewModel.activeSettings.getLiveVideo());

        // The old view model is kept so the reset can be shown to replace it.
        EncoderViewModel before = controller.get().viewModel;
        // Reset opens a dialog whose positive button confirms it; afterwards the test expects the
        // login destination, a different view model and live video back on.
        main.findViewById(R.id.ic_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.LoginEncoderFragment, nav(controller.get()).getCurrentDestination().getId());
        assertNotSame(before, controller.get().viewModel);
        assertTrue(controller.get().viewModel.activeSettings.getLiveVideo());
    }

    @Test
    public void changedProfileAndRtspSourceAreUsedNext() {
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        idle();
        nav(activity).navigate(R.id.EncoderSettingsMainFragment);
        idle();
        // The video row's bottom section opens the profile screen.
        screen(activity).findViewById(R.id.section_video).findViewById(R.id.bottom_section).performClick();
        idle();
        AutoCompleteTextView dropdown = screen(activity).findViewById(R.id.profile_dropdown);
        // The listener is called with a null parent and a null view, so it must work from the
        // position alone; position 1 selects the second profile.
        dropdown.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // The choice must be stored both as the target profile preference and in profileIndexLive.
        assertEquals(1, activity.viewModel.getPreferences().getTargetProfile());
        assertEquals(Integer.valueOf(1), activity.viewModel.profileIndexLive.getValue());

        // Back returns to the main settings screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The other row's top section opens the RTSP sources, and rtsp2 is the second source,
        // index 1 in getRtspSources().
        screen(activity).findViewById(R.id.section_other).findViewById(R.id.top_section).performClick();
        idle();
        screen(activity).findViewById(R.id.rtsp2).performClick();
        idle();
        ((AutoCompleteTextView) screen(activity).findViewById(R.id.rtsp_address)).setText("rtsp://127.0.0.1:8554/cam");
        ((AutoCompleteTextView) screen(activity).findViewById(R.id.rtsp_transport)).setText("TCP");
        // Leaving with ic_back commits the typed address and transport; the text TCP must be
        // stored as transport 1.
        screen(activity).findViewById(R.id.ic_back).performClick();
        idle();
        assertEquals("rtsp://127.0.0.1:8554/cam", activity.viewModel.activeSettings.getRtspSources().get(1).getAddress());
        assertEquals(1, activity.viewModel.activeSettings.getRtspSources().get(1).getTransport());
        // After processNewSettings is given activeSettings, the settings object must report the
        // new address, so the change reaches the settings used next.
        activity.viewModel.settings.processNewSettings(activity.viewModel.activeSettings, 1, 0, activity, activity.viewModel.settings.getCURRENT_CAMERA());
        assertEquals("rtsp://127.0.0.1:8554/cam", activity.viewModel.settings.getRtspSources().get(1).getAddress());
    }

    @Test
    public void bitrateAudioBootAndServerScreensKeepTheirSettings() {
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        idle();
        nav(activity).navigate(R.id.EncoderSettingsMainFragment);
        idle();
        // The video row's middle section opens the bitrate screen, where cbr_switch turns on
        // constant bitrate.
        screen(activity).findViewById(R.id.section_video).findViewById(R.id.mid_section).performClick();
        idle();
        screen(activity).findViewById(R.id.cbr_switch).performClick();
        screen(activity).findViewById(R.id.ic_back).performClick();
        idle();
        // On the audio screen, checking the group's third child must select audio mode 2.
        screen(activity).findViewById(R.id.section_audio).findViewById(R.id.top_section).performClick();
        idle();
        RadioGroup modes = screen(activity).findViewById(R.id.audio_modes);
        modes.check(modes.getChildAt(2).getId());
        screen(activity).findViewById(R.id.ic_back).performClick();
        idle();
        // On the boot screen, clicking boot_master and stream_switch must leave boot to screen on
        // and boot to camera off.
        screen(activity).findViewById(R.id.section_other).findViewById(R.id.mid_section).performClick();
        idle();
        screen(activity).findViewById(R.id.boot_master).performClick();
        screen(activity).findViewById(R.id.stream_switch).performClick();
        screen(activity).findViewById(R.id.ic_back).performClick();
        idle();
        // ic_encoder_filter opens the server screen; its spinner must show localhost, and
        // auto_connect turns auto connect on.
        screen(activity).findViewById(R.id.ic_encoder_filter).performClick();
        idle();
        assertEquals("localhost", ((Spinner) screen(activity).findViewById(R.id.server_spinner)).getSelectedItem());
        screen(activity).findViewById(R.id.auto_connect).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // A new PreferencesHelper reads the values back from storage.
        PreferencesHelper preferences = new PreferencesHelper(activity);
        assertTrue(preferences.checkCBR());
        // The audio mode is checked on the EncoderSettings companion as well as in preferences.
        assertEquals(2, EncoderSettings.Companion.getCURRENT_AUDIO_MODE());
        assertEquals(2, preferences.getAudioMode());
        assertTrue(preferences.getBoolValue(BootReceiver.KEY_BOOT_SCREEN));
        assertFalse(preferences.getBoolValue(BootReceiver.KEY_BOOT_CAMERA));
        assertTrue(activity.viewModel.activeSettings.getAutoConnect());
        assertTrue(preferences.getEncoderSettings().contains("\"autoConnect\":true"));
        // The last back press must return only as far as the main settings destination.
        assertEquals(R.id.EncoderSettingsMainFragment, nav(activity).getCurrentDestination().getId());
    }
}
