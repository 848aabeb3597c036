/*
 * Checks the start-on-boot path. With the camera boot preference saved, a BOOT_COMPLETED broadcast
 * to BootReceiver starts BootActivity. Creating that activity from the recorded intent then asks
 * for BackgroundService. Each hop is read from the application's shadow as a recorded start
 * request, because Robolectric does not launch the next component by itself.
 */
package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.view.BootActivity;
import com.videosoft.android.combined.view.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import permissions.AppPermissions;

/** Start on boot: BOOT_COMPLETED with the camera boot setting on opens BootActivity, which starts BackgroundService. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Test(timeout = 120000)
    public void bootWithCameraSettingStartsBackgroundService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        new PreferencesHelper(app).saveBoolValue(BootReceiver.KEY_BOOT_CAMERA, true);

        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // Registers the created service for binding in case BootActivity binds as well as starts
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(app).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
        // Builds BootActivity from the intent the receiver produced, so any extras the receiver
        // put on it reach onCreate.
        Robolectric.buildActivity(BootActivity.class, boot).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper first lets work that onCreate posted run before the started
        // service is checked.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
