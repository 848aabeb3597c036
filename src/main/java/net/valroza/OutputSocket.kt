package net.valroza

import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * The helper camera's link (port 7878): BackgroundWorker's default case connects it, sends the
 * hello and reads the JSON replies; [write] sends one message.
 */
class OutputSocket {
    @JvmField
    var hostname: String = ""

    @JvmField
    var port: String = ""

    @JvmField
    var owner: SocketConnection? = null

    var socket: Socket? = null

    lateinit var inputStream: InputStream

    lateinit var outputStream: OutputStream

    @JvmField
    @Volatile
    var connected = false

    @JvmField
    @Volatile
    var stopped = false

    /** The connection this socket belongs to. */
    val connection: SocketConnection
        get() = owner!!

    fun socket(): Socket = socket!!

    fun isConnected(): Boolean = connected

    fun isOpen(): Boolean = connected && !stopped && socket?.isClosed == false

    @Synchronized
    fun write(data: ByteArray) {
        outputStream.write(data)
        outputStream.flush()
    }
}

/** The hello sent to the helper camera once connected. */
class HelperMessage(val mode: Int)
