/*
 * Names the four connection states passed to socketEventHandler.
 */
package com.videosoft.android.viewer.model

enum class SocketEvents {
    connected, connection_failed, connecting, nothing
}
