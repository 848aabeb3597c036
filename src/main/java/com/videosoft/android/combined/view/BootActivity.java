/*
 * The boot mode is stored in the static bootState, which other code can read for as long as the
 * process lives. Both streaming paths take the same steps: they start a foreground service, bind
 * to it through connection, then move the task to the back. The activity therefore stays alive in
 * the background and keeps the binding. Mode 2 starts nothing until the screen-capture grant
 * arrives in onActivityResult. onDestroy removes the receiver and, if one was made, the binding.
 */
package com.videosoft.android.combined.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.videosoft.android.encoder.service.BackgroundService;
import com.videosoft.android.encoder.service.ScreenCaptureService;

import app.capture.BackgroundServiceBinder;
import app.capture.CaptureBinder;
import app.capture.EventReceiver;
import app.ui.BackgroundServiceConnection;
import app.ui.BaseActivity;

/**
 * Headless start on boot: BootReceiver opens it with the boot setting's mode; mode 1 starts
 * and binds BackgroundService (camera), mode 2 asks for the screen grant and starts
 * ScreenCaptureService. Then it goes to the background.
 */
public final class BootActivity extends BaseActivity {
    public static final String EXTRA_MODE = "bootMode";
    public static final int SCREEN_CAPTURE_REQUEST = 1001;
    /** 0 none, 1 background camera stream, 2 screen stream. */
    public static int bootState;

    public long startTime;
    public CaptureBinder screenBinder;
    public BackgroundServiceBinder backgroundBinder;
    public final MutableLiveData<Boolean> screenBound = new MutableLiveData<>(Boolean.FALSE);
    public EventReceiver receiver;
    public BackgroundServiceConnection connection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new EventReceiver(4, this);
        // The receiver is registered before the mode check because onDestroy always unregisters
        // it, even after finish() in the no-mode case.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON), Context.RECEIVER_NOT_EXPORTED);
        // A missing extra reads as 0, and that path ends in finish().
        bootState = getIntent().getIntExtra(EXTRA_MODE, 0);
        if (bootState == 1) {
            Intent intent = new Intent(this, BackgroundService.class);
            startForegroundService(intent);
            // Kind 0 here and kind 1 in onActivityResult pair the same connection class with the
            // camera service and the screen service.
            connection = new BackgroundServiceConnection(this, 0);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // Moving the task back, rather than finishing, keeps the binding and the receiver
            // alive.
            moveTaskToBack(true);
        } else if (bootState == 2) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused grant (RESULT_CANCELED) or missing data leaves the activity in front, with no
        // service started and no binding made.
        if (requestCode == SCREEN_CAPTURE_REQUEST && resultCode == RESULT_OK && data != null) {
            // The grant's result code and data go into the service intent, because
            // MediaProjectionManager builds the projection from these two values.
            Intent intent = ScreenCaptureService.Companion.intent(this, resultCode, data);
            startForegroundService(intent);
            connection = new BackgroundServiceConnection(this, 1);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
            moveTaskToBack(true);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // connection is null in mode 0 and after a refused grant, so only a binding that was
        // actually made is undone.
        if (connection != null) unbindService(connection);
        super.onDestroy();
    }
}
