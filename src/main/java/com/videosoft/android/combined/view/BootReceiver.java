/*
 * On BOOT_COMPLETED, reads the two boot switches; if either one is on, it launches BootActivity in
 * a new task with the chosen mode.
 */
package com.videosoft.android.combined.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.videosoft.android.combined.model.PreferencesHelper;

/**
 * BOOT_COMPLETED: opens BootActivity in the mode the boot settings chose
 * (EncoderSettingsBoot: bootSwitch = KEY_BOOT_CAMERA, streamSwitch = KEY_BOOT_SCREEN).
 */
public final class BootReceiver extends BroadcastReceiver {
    public static final String KEY_BOOT_CAMERA = "boot_start_camera";
    public static final String KEY_BOOT_SCREEN = "boot_start_screen";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        PreferencesHelper preferences = new PreferencesHelper(context);
        // The camera switch wins: with both switches on, mode is 1, and with the camera off and
        // the screen on, mode is 2.
        int mode = preferences.getBoolValue(KEY_BOOT_CAMERA) ? 1 : preferences.getBoolValue(KEY_BOOT_SCREEN) ? 2 : 0;
        if (mode == 0) return;
        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
        // an activity from it.
        context.startActivity(new Intent(context, BootActivity.class)
                .putExtra(BootActivity.EXTRA_MODE, mode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
