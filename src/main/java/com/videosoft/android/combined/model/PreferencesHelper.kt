/*
 * Wraps one private SharedPreferences file. The typed getters return 0, false or null for a key
 * that was never written. Every setter writes through apply, so a new value can be read at once
 * while the disk write finishes in the background. The generic string and boolean accessors let
 * callers such as BootReceiver use their own keys.
 */
package com.videosoft.android.combined.model

import android.content.Context
import android.content.SharedPreferences

/** The app's stored values (SharedPreferences). */
class PreferencesHelper(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("videosoft_preferences", Context.MODE_PRIVATE)

    /**
     * The saveTargetProfile method assigns this property, so both routes write the same key; a
     * value that was never saved reads as 0.
     */
    var targetProfile: Int
        get() = prefs.getInt("encoder_target_profile", 0)
        set(value) = prefs.edit().putInt("encoder_target_profile", value).apply()

    var targetCamera: Int
        get() = prefs.getInt("encoder_target_camera", 0)
        set(value) = prefs.edit().putInt("encoder_target_camera", value).apply()

    fun saveTargetProfile(value: Int) { targetProfile = value }

    fun saveTargetCamera(value: Int) { targetCamera = value }

    /**
     * BackgroundService asks for recording only when this flag and the enableRecordings setting
     * are both true.
     */
    fun isRec(): Boolean = prefs.getBoolean("encoder_recording", false)

    fun setRec(state: Boolean) = prefs.edit().putBoolean("encoder_recording", state).apply()

    fun getEncoderSettings(): String? = prefs.getString("encoder_settings", null)

    fun saveEncoderSettings(json: String) = prefs.edit().putString("encoder_settings", json).apply()

    fun getRecordingResolution(): Int = prefs.getInt("encoder_recording_resolution", 0)

    fun saveRecordingResolution(value: Int) = prefs.edit().putInt("encoder_recording_resolution", value).apply()

    fun getAudioMode(): Int = prefs.getInt("encoder_audio_mode", 0)

    fun saveAudioMode(value: Int) = prefs.edit().putInt("encoder_audio_mode", value).apply()

    /** True once the record screen has been shown; the first call marks it. */
    fun getEncoderVideoRecordFragmentEntered(): Boolean {
        val entered = prefs.getBoolean("encoder_record_entered", false)
        if (!entered) prefs.edit().putBoolean("encoder_record_entered", true).apply()
        return entered
    }

    /**
     * Returns null for a key that was never written; a key stored with a type other than String
     * makes SharedPreferences throw ClassCastException.
     */
    fun getStringValue(key: String): String? = prefs.getString(key, null)

    fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getBoolValue(key: String): Boolean = prefs.getBoolean(key, false)

    fun saveBoolValue(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun noMediaSet(): Boolean = prefs.getBoolean("encoder_nomedia", false)

    fun setNoMedia(value: Boolean) = prefs.edit().putBoolean("encoder_nomedia", value).apply()

    fun changeCBR(value: Boolean) = prefs.edit().putBoolean("encoder_cbr", value).apply()

    fun changeCBRSupported() = prefs.edit().putBoolean("encoder_cbr_supported", true).apply()

    fun checkCBR(): Boolean = prefs.getBoolean("encoder_cbr", false)

    fun saveFilterID(id: Int) = prefs.edit().putInt("viewer_filter_id", id).apply()

    /**
     * Removes every key in the file, including the boot switches, the stored encoder settings and
     * the target profile and camera.
     */
    fun clearData() = prefs.edit().clear().apply()
}
