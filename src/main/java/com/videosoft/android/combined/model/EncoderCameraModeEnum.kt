/*
 * Declares a single camera mode, mobile, whose string is "mobile".
 */
package com.videosoft.android.combined.model

enum class EncoderCameraModeEnum(val cameramode: String) {
    mobile("mobile")
}
