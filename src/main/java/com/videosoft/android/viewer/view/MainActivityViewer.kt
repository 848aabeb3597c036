package com.videosoft.android.viewer.view

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.ui.BaseActivity
import app.viewer.ViewerViewModel
import com.videosoft.android.combined.model.JSONConverterHelper
import com.videosoft.android.combined.model.PreferencesHelper
import com.videosoft.android.encoder.R
import java.util.UUID

/**
 * The viewer's activity: holds the view model its fragments share and the viewer's navigation
 * graph.
 */
class MainActivityViewer : BaseActivity() {
    lateinit var viewModel: ViewerViewModel

    fun viewModel(): ViewerViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ViewerViewModel::class.java]
        // Nothing else assigns these.
        viewModel.context = applicationContext
        viewModel.preferences = PreferencesHelper(applicationContext)
        viewModel.jsonHelper = JSONConverterHelper()
        // A model kept across a configuration change keeps its id and servers.
        if (viewModel.uniqueId == null) {
            viewModel.uniqueId = UUID.randomUUID().toString()
            viewModel.profile.setupWithSettings(viewModel.preferences)
            // the saved servers to the server screen, the default one to the login form
            viewModel.servers.addAll(viewModel.profile.servers)
            viewModel.serversLive.value = viewModel.servers
            viewModel.selectedIndex.value = viewModel.profile.defaultServer
            viewModel.profile.servers.getOrNull(viewModel.profile.defaultServer)?.let {
                viewModel.host.value = it.host
                viewModel.port.value = it.port.toString()
                viewModel.username.value = it.login
                viewModel.password.value = it.password
                viewModel.encryption.value = it.encryption
            }
        }
        viewModel.protocol.fepuId = viewModel.uniqueId
        setContentView(R.layout.activity_viewer)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.nav_viewer)
            supportFragmentManager.beginTransaction()
                .replace(R.id.viewer_nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }
}
