/*
 * Loads and stores the viewer's settings through PreferencesHelper. setupWithSettings lays saved
 * values over the field defaults. saveSettings writes the server list as one Gson JSON array, plus
 * the folder, storage and bandwidth values. addRecentServer selects or appends a server by host
 * and then saves. The default index has its own key, written only by addRecentServer; recDir is
 * not persisted.
 */
package com.videosoft.android.viewer.model

import com.google.gson.Gson
import com.videosoft.android.combined.model.PreferencesHelper

/** The viewer's settings: read from assets/viewer_config.json; servers, folder, storage and bandwidth kept in the preferences. */
class ViewerProfile {
    var servers: ArrayList<VIDServer> = ArrayList()
    var defaultServer: Int = 0
    var folderPrefix: String = "Downloads"
    var recDir: String = ""
    var storageLocation: String = "Internal"
    var showBandwidth: Boolean = false

    fun saveSettings(preferences: PreferencesHelper) {
        preferences.saveString("viewer_servers", Gson().toJson(servers.toTypedArray()))
        preferences.saveString("viewer_folder_prefix", folderPrefix)
        preferences.saveString("viewer_storage_location", storageLocation)
        preferences.saveBoolValue("viewer_show_bandwidth", showBandwidth)
    }

    fun setupWithSettings(preferences: PreferencesHelper) {
        val saved = preferences.getStringValue("viewer_servers")
        // An absent or empty saved list keeps the servers already held.
        if (!saved.isNullOrEmpty()) {
            servers = ArrayList(Gson().fromJson(saved, Array<VIDServer>::class.java).toList())
        }
        defaultServer = preferences.getStringValue("viewer_default_server")?.toIntOrNull() ?: defaultServer
        // An out-of-range index, such as 3 with two servers, falls back to 0; with no servers, 0
        // indexes nothing, hence getOrNull below.
        if (defaultServer !in servers.indices) defaultServer = 0
        folderPrefix = preferences.getStringValue("viewer_folder_prefix") ?: folderPrefix
        storageLocation = preferences.getStringValue("viewer_storage_location") ?: storageLocation
        showBandwidth = preferences.getBoolValue("viewer_show_bandwidth")
    }

    /** Makes the server with this host the default one, adding it (as a copy of the default) if new. */
    fun addRecentServer(host: String, preferences: PreferencesHelper) {
        var index = servers.indexOfFirst { it.host == host }
        if (index < 0) {
            // A Gson round trip gives a separate copy of the default entry, or of a blank one, so
            // setting host leaves the original intact.
            val copy = Gson().fromJson(Gson().toJson(servers.getOrNull(defaultServer) ?: VIDServer()), VIDServer::class.java)
            copy.host = host
            servers.add(copy)
            index = servers.size - 1
        }
        defaultServer = index
        saveSettings(preferences)
        preferences.saveString("viewer_default_server", index.toString())
    }
}
