/*
 * Declares a single camera type, analog_camera, whose string is "analog".
 */
package com.videosoft.android.combined.model

enum class EncoderCameraTypeEnum(val camera: String) {
    analog_camera("analog")
}
