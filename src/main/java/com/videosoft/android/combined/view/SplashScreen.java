package com.videosoft.android.combined.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.capture.MultiRunnable;
import app.ui.BaseActivity;

/** The launcher: after displayTime milliseconds it opens this build's main screen and finishes. */
public final class SplashScreen extends BaseActivity {
    public static int displayTime = 1000;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new Handler(Looper.getMainLooper()).postDelayed(new MultiRunnable(13, this), displayTime);
    }
}
