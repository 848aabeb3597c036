package com.videosoft.android.encoder.view

import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import app.encoder2.EncoderViewModel
import app.ui.BaseActivity
import com.videosoft.android.encoder.R

/** The encoder's screens (login, record, settings) in one navigation host; keeps the screen on. */
class MainActivityEncoder : BaseActivity() {
    lateinit var viewModel: EncoderViewModel
    var pendingCallback: Any? = null

    fun getEncoderViewModel(): EncoderViewModel = viewModel

    /** The shared server-settings screen's model (ViewerSettingsServerFragment, its listeners). */
    fun viewModel(): EncoderViewModel = viewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewModel = ViewModelProvider(this).get(EncoderViewModel::class.java)
        if (!viewModel.initialized) {
            viewModel.initialize(applicationContext, "")
        }
        setContentView(R.layout.activity_main_encoder)
    }
}
