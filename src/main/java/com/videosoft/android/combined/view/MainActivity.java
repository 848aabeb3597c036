package com.videosoft.android.combined.view;

import android.os.Bundle;

import com.videosoft.android.encoder.R;

import app.ui.BaseActivity;

/** Main screen of the combined builds: CombineFragment chooses encoder or viewer. */
public final class MainActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
    }
}
