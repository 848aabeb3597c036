/*
 * Builds the encoder login form and fills the view model's host, port, encryption and encoder-id
 * LiveData from the default server entry. Five LoginFieldObserver instances (codes 0 to 4) then
 * follow the server list and those values. Before connecting, the base permissions are checked. If
 * they are missing, waitingConnect records which path asked, so that onRequestPermissionsResult
 * can resume that path or re-enable the connect button. connectToServer copies the typed values
 * into the saved fields before the connect task runs.
 */
package com.videosoft.android.encoder.view

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.encoder2.EncoderViewModel
import app.encoder2.LoginClickListener
import app.encoder2.LoginFieldObserver
import app.encoder2.LoginPrefillTask
import app.ui.EncryptionModes
import app.ui.FragmentHost
import app.ui.binding.FormBinding
import app.util.hasBasePermissions
import com.google.android.material.textfield.TextInputLayout
import com.videosoft.android.encoder.R
import permissions.AppPermissions

/**
 * The encoder's login form: server host, port, encryption and encoder id. Connect saves them and
 * goes on to the record screen (LoginPrefillTask 0); with auto-connect on, that happens at start.
 */
class LoginEncoderFragment : FragmentHost() {
    lateinit var binding: FormBinding
    lateinit var viewModel: EncoderViewModel
    /**
     * Null until onViewCreated builds it over EncryptionModes.encryptionModes.
     */
    @JvmField var adapter: ArrayAdapter<Any?>? = null
    @JvmField var savedHostname = ""
    @JvmField var savedPort = ""
    @JvmField var savedEncoderId = ""
    /**
     * Start empty; connectToServer copies these three into savedHostname, savedPort and
     * savedEncoderId.
     */
    var serverName = ""
    var serverPort = ""
    var encoderId = ""
    var resetToast: Toast? = null
    // Which connect waits for the permission result: 1 the connect button, 2 auto-connect.
    private var waitingConnect = 0
    // Auto-connect is tried once, when the app starts, not each time the screen comes back.
    private var autoConnectPosted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_encoder, container, false) as ConstraintLayout
        // Later code uses primaryButton as the button that startAutoConnect clicks and a refused
        // permission re-enables, and firstDropdown as the encryption dropdown.
        binding = FormBinding(
            root,
            root.findViewById<Button>(R.id.btn_connect),
            root.findViewById<EditText>(R.id.et_encoder_id),
            root.findViewById<EditText>(R.id.et_port),
            root.findViewById<TextInputLayout>(R.id.til_port),
            root.findViewById<AutoCompleteTextView>(R.id.et_host),
            root.findViewById<TextInputLayout>(R.id.til_host),
            root.findViewById<AutoCompleteTextView>(R.id.dd_encryption),
            root.findViewById<TextInputLayout>(R.id.til_encryption),
            root.findViewById<LinearLayout>(R.id.login_fields),
            root.findViewById<AppCompatButton>(R.id.btn_reset_id),
            root.findViewById<TextView>(R.id.tv_title)
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = (requireActivity() as MainActivityEncoder).viewModel
        adapter = ArrayAdapter(requireContext(), androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, EncryptionModes.encryptionModes)
        (binding.firstDropdown as AutoCompleteTextView).setAdapter(adapter)

        // Codes 0, 1 and 2 tell apart the root view, the connect button and submitButton.
        view.setOnClickListener(LoginClickListener(this, 0))
        (binding.primaryButton as View).setOnClickListener(LoginClickListener(this, 1))
        binding.submitButton.setOnClickListener(LoginClickListener(this, 2))

        // The form starts from the default server's entry.
        val settings = viewModel.activeSettings
        // defaultServer must be a valid index into servers.
        val server = settings.servers[settings.defaultServer]
        viewModel.hostnameLive.value = server.host
        // The port is held as text for the form field.
        viewModel.portLive.value = server.port.toString()
        viewModel.connectionTypeLive.value = server.encryption
        viewModel.encoderIdLive.value = server.encoderId

        // The values were set just above, so each observer receives them as soon as it becomes
        // active.
        viewModel.serversLive.observe(this, LoginFieldObserver(this, 0))
        viewModel.hostnameLive.observe(this, LoginFieldObserver(this, 1))
        viewModel.portLive.observe(this, LoginFieldObserver(this, 2))
        viewModel.connectionTypeLive.observe(this, LoginFieldObserver(this, 3))
        viewModel.encoderIdLive.observe(this, LoginFieldObserver(this, 4))

        // Returning to this screen from the back stack recreates the view with a null
        // savedInstanceState on the same instance. autoConnectPosted then blocks a second
        // auto-connect, while a restored state skips it entirely.
        if (savedInstanceState == null && !autoConnectPosted) {
            autoConnectPosted = true
            view.post(LoginPrefillTask(this, 1))
        }
    }

    /** Saves the typed values and connects (LoginPrefillTask 0). */
    fun connectToServer() {
        savedHostname = serverName
        savedPort = serverPort
        savedEncoderId = encoderId
        // runOnUiThread runs the task at once when already on the main thread, otherwise it posts
        // it there.
        requireActivity().runOnUiThread(LoginPrefillTask(this, 0))
    }

    /** Android 13 and up: connects once the base permissions are granted. */
    fun connectAfterPermissions() {
        if (hasBasePermissions()) {
            connectToServer()
        } else {
            // requestPermissions returns before the user answers, so waitingConnect is still set
            // in time for the result.
            requestPermissions(AppPermissions.BASE_PERMISSIONS, 2)
            requestRuntimePermissions()
        }
    }

    fun requestRuntimePermissions() {
        // Marks the connect-button path.
        waitingConnect = 1
    }

    fun onPermissionsRequested() {
        // Marks the auto-connect path.
        waitingConnect = 2
    }

    fun requestAutoConnectPermissions() {
        if (hasBasePermissions()) {
            startAutoConnect()
        } else {
            requestPermissions(AppPermissions.BASE_PERMISSIONS, 2)
            onPermissionsRequested()
        }
    }

    /** Connects with the values the form was filled with, as the connect button does. */
    fun startAutoConnect() {
        (binding.primaryButton as View).performClick()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The flag is read and cleared first, so a repeated or unrelated result finds 0 and does
        // nothing.
        val waiting = waitingConnect
        waitingConnect = 0
        if (!isAdded || waiting == 0) return
        // An empty array means the request was interrupted and counts as refused. With every
        // permission granted, waiting 1 connects directly and waiting 2 clicks the connect button.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            if (waiting == 1) connectToServer() else startAutoConnect()
        } else {
            (binding.primaryButton as View).isEnabled = true
        }
    }
}
