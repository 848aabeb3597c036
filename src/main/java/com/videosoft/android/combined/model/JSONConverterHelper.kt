/*
 * Parses settings from JSON and writes them back, with a new Gson instance for each call; parsing
 * encoder settings can also replace the shared audio mode list.
 */
package com.videosoft.android.combined.model

import com.google.gson.Gson
import com.videosoft.android.encoder.model.EncoderSettings
import com.videosoft.android.viewer.model.ViewerProfile

/** Settings to and from JSON (assets/encoder_config.json, viewer_config.json, saved settings). */
class JSONConverterHelper {
    fun convertJSONtoESettings(json: String): EncoderSettings {
        val settings = Gson().fromJson(json, EncoderSettings::class.java)
        // A missing or empty audioModes keeps the previous global list; any non-empty list
        // replaces it for every reader of EncoderSettings.audioModeList.
        if (!settings.audioModes.isNullOrEmpty()) EncoderSettings.audioModeList = settings.audioModes!!
        return settings
    }

    fun convertESettingstoJSON(settings: EncoderSettings): String = Gson().toJson(settings)

    fun convertJSONtoVSettings(json: String): ViewerProfile = Gson().fromJson(json, ViewerProfile::class.java)
}
