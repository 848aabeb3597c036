/*
 * Names the seven event kinds, from Alarm to Unknown.
 */
package com.videosoft.android.viewer.model

enum class FepuEventType {
    Alarm, VMD, System, Network, Onvif, Bookmark, Unknown
}
