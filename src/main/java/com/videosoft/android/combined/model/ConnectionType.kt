package com.videosoft.android.combined.model

/** Index of the encryption choice: 0 plain, 1 TLS trusting all, 2 TLS with certificate check. */
enum class ConnectionType(val value: Int) {
    NoEncryption(0), Encryption(1), EncryptionWithCertCheck(2);

    companion object {
        fun get(value: Int): ConnectionType = values().firstOrNull { it.value == value } ?: NoEncryption
    }
}
