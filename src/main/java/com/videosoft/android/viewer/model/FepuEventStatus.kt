/*
 * Names the four event status values, Pending, New, Complete, Unknown.
 */
package com.videosoft.android.viewer.model

enum class FepuEventStatus {
    Pending, New, Complete, Unknown
}
