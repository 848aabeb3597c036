/*
 * Connection states, paired with a seconds count by ConnectionStatus.
 */
package com.videosoft.android.encoder.model

enum class EnumConnectionStatus {
    Connected, Disconnected, Connecting, ConnectingIN
}
