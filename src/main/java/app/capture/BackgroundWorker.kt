/*
 * Runs one blocking background job, chosen by workerType, on a payload that the chosen job casts
 * to the type it needs. The jobs start the service's stream, pump audio chunks through a
 * MediaCodec into the shared muxer, keep a viewer socket fed and reconnected, wait for writes to
 * settle, pack three longs into a BigInteger, run a framed plain or TLS socket reader, drain an
 * output queue, and read brace-delimited JSON from a socket. Most jobs loop until a flag on their
 * payload changes, and they share state only through that payload. Jobs 4 and 5 return a value,
 * and the rest return Unit.
 */
package app.capture

import app.encoder.connection.RecordingCoroutine
import app.identity.LongTriple
import net.valroza.ConnectionListener
import net.valroza.HelperMessage
import net.valroza.OutputSocket
import net.valroza.OutputWorker
import app.playback.ViewerClient
import app.playback.ViewerSocket
import app.recorder.StreamArchiver
import app.recorder.UsbCameraEncoderHelper
import app.recording.EncoderState
import app.socket.SocketConnection
import app.socket.TrustAllManager
import app.util.CompatHelper
import app.viewer.ViewerViewModel

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.videosoft.android.combined.model.CommunicationInterface
import com.videosoft.android.combined.model.ConnectionType
import com.videosoft.android.combined.model.MessagesConstants
import com.videosoft.android.encoder.model.OutputMessage
import com.videosoft.android.encoder.service.BackgroundService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import android.media.MediaCodec
import app.recording.AudioRecorder

import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.LinkedBlockingQueue

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager

import javax.net.ssl.HttpsURLConnection
import org.joda.time.DateTime

/**
 * Invoked as a plain function, so the caller chooses the thread. A payload of the wrong type for
 * its workerType throws ClassCastException at the cast.
 */
class BackgroundWorker(val workerType: Int, val payload: Any) : () -> Any? {
    override fun invoke(): Any? {
        when (workerType) {
            0 -> {
                // Job 0 only starts the connection's stream and returns Unit straight away.
                val svc = payload as BackgroundService
                svc.connection().startStream()
            }
            1 -> { // feeds queued chunks through the encoder into the recording's muxer until paused
                val es = payload as EncoderState
                // previousTimeUs keeps written timestamps strictly increasing. durationUs records
                // how far the first written sample's timestamp is past StreamArchiver.startTime.
                var previousTimeUs = 0L
                var durationUs = 0L
                var hasFirst = false
                // paused is read once per pass, so the loop ends roughly one 100 ms poll plus one
                // 1 ms output wait after it is set.
                while (!es.paused) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    // A null chunk means nothing arrived within 100 ms, and the pass still drains
                    // encoder output.
                    val chunk = es.queue.poll(100, TimeUnit.MILLISECONDS) as ByteArray?
                    if (chunk != null) {
                        // A timeout of 0 means no waiting. When no input buffer is free (-1), the
                        // chunk is dropped, not put back on the queue.
                        val inputBufferId = es.encoder.dequeueInputBuffer(0)
                        if (inputBufferId != -1) {
                            es.encoder.getInputBuffer(inputBufferId)?.put(chunk, 0, chunk.size)
                            // The timestamp is wall-clock milliseconds times 1000, which gives
                            // microseconds; for example, 2500 ms becomes 2500000 µs.
                            es.encoder.queueInputBuffer(inputBufferId, 0, chunk.size, System.currentTimeMillis() * 1000, 0)
                        }
                    }
                    // Waits up to 1000 µs for encoded output. Negative indices, meaning no output
                    // yet or a format or buffer change, skip the write.
                    val index = es.encoder.dequeueOutputBuffer(bufferInfo, 1000)
                    if (index >= 0 && bufferInfo.size > 0) {
                        val outputBuffer = es.encoder.getOutputBuffer(index)
                        if (outputBuffer != null) {
                            // Into the recording's muxer, while the archive writer has a file open
                            // with this audio track (started).
                            val holder = es.owner.model.archiverHelper
                            // Held around the write so that other code using archiverHelper's lock
                            // does not use the muxer at the same moment.
                            holder.lock.lock()
                            // Only plain samples go in: flags 0, which skips codec-config and
                            // end-of-stream buffers, and a timestamp later than the last written
                            // one. For example, after 1000 is written, 2000 is accepted and a
                            // second 1000 is dropped.
                            if (es.started && bufferInfo.flags == 0 && bufferInfo.presentationTimeUs > previousTimeUs) {
                                try {
                                    holder.muxer.writeSampleData(es.trackIndex, outputBuffer, bufferInfo)
                                    previousTimeUs = bufferInfo.presentationTimeUs
                                    if (!hasFirst) {
                                        hasFirst = true
                                        durationUs = previousTimeUs - StreamArchiver.startTime
                                    }
                                } catch (e: IllegalStateException) {
                                    e.toString()
                                }
                            }
                            holder.lock.unlock()
                        }
                        // Each output buffer that carried data goes back to the codec, whether it
                        // was written or skipped.
                        es.encoder.releaseOutputBuffer(index, false)
                    }
                }
                // Once paused, the codec is stopped and released. Failures here are swallowed so
                // the cleanup below still runs.
                try {
                    es.encoder.stop()
                    es.encoder.release()
                } catch (e: Exception) {
                    e.toString()
                }
                // Unsent chunks are discarded and trackIndex is set to -1.
                es.queue.clear()
                es.trackIndex = -1
                // started, the owner's mimeType and the first-sample offset are passed to
                // RecordingCoroutine on an IO coroutine, and audioPending is set true before it
                // launches.
                val started = es.started
                val owner = es.owner
                val audioFile = owner.encoderState.mimeType
                val model = owner.model
                model.audioPending = true
                CoroutineScope(Dispatchers.IO).launch(block = RecordingCoroutine(started, model, audioFile, durationUs))
            }
            2 -> { // sends queued messages over a new socket, reconnecting after it is closed
                val client = payload as ViewerClient
                do {
                    // The outer loop ends only when isConnected is true; otherwise each round
                    // builds a fresh ViewerSocket.
                    if (client.isConnected) {
                        break
                    }
                    client.socket = ViewerSocket()
                    (client.socket as ViewerSocket).connect(client.username, client.password as String, client.listener as ConnectionType, client.fepuId as CommunicationInterface, client.workerThreads as Boolean?)
                    // Messages are sent only while isConnected stays false. Once it turns true,
                    // the socket is closed and the outer loop ends at its next check.
                    while (!client.isConnected) {
                        // Each pass sleeps 100 ms and then waits up to 100 ms for a message, so an
                        // empty queue costs about 200 ms per pass.
                        Thread.sleep(100L)
                        val message = (client.outputQueue as LinkedBlockingQueue<OutputMessage>).poll(100, TimeUnit.MILLISECONDS) ?: continue
                        val socket = client.socket as ViewerSocket
                        val data = message.data
                        // A message that fails to send is lost, because it has already been taken
                        // off the queue.
                        try {
                            if (socket.isSocketConnected()) {
                                try {
                                    socket.sendMessage(data)
                                } catch (e: Exception) {
                                    e.toString()
                                }
                            }
                        } catch (e: Exception) {
                            e.toString()
                        }
                    }
                    (client.socket as ViewerSocket).close()
                    // After closing, waits for isConnected through at most five one-second sleeps
                    // before the next round builds a new socket.
                    var attemptCounter = 2
                    var secondCounter = 5
                    while (!client.isConnected && secondCounter > 0) {
                        if (attemptCounter > 0)
                            attemptCounter--
                        Thread.sleep(1000L)
                        secondCounter--
                    }
                } while (true)
            }
            3 -> { // waits until 500 ms have passed since the last write
                val vm = payload as ViewerViewModel
                do {
                    // Sleeps in 500 ms steps until at least 500 ms have passed since
                    // lastWriteTime. For example, a write 200 ms ago gives one sleep, after which
                    // 700 ms have passed and the loop ends.
                    val currentTime = DateTime().millis
                    if (currentTime - vm.lastWriteTime.millis < 500) {
                        Thread.sleep(500)
                    } else {
                        break
                    }
                } while (true)
                // postValue, unlike setValue, may be called from this background thread.
                vm.recordingActiveData.postValue(true)
            }
            4 -> {
                // Hands the payload back unchanged.
                return payload
            }
            5 -> { // packs the three values into one BigInteger, 32 bits apart
                val uuidLongs = payload as LongTriple
                // high ends up shifted 64 bits, middle 32 bits and low not at all. For example, 1,
                // 2, 3 gives 2^64 + 2·2^32 + 3. The parts stay apart only when middle and low fit
                // in 32 unsigned bits.
                return BigInteger.valueOf(uuidLongs.high).shiftLeft(32).or(BigInteger.valueOf(uuidLongs.middle)).shiftLeft(32).or(BigInteger.valueOf(uuidLongs.low))
            }
            6 -> { // connects plainly or over TLS, then reads framed messages until closed
                (payload as SocketConnection).connecting = true
                val socketConnection = payload as SocketConnection
                do {
                    if (!socketConnection.connecting) {
                        socketConnection.connected = true
                        // connected() is reported only after a successful attempt has set both
                        // streams.
                        socketConnection.communicationInterface.connected()
                        do {
                            // Reading ends when closed is set or the socket drops. Each successful
                            // connect resets closed to false.
                            if (socketConnection.closed || !socketConnection.socket!!.isConnected) {
                                break
                            }
                            // header: 2-byte message type, 4-byte payload length
                            val messageArray = socketConnection.readFully(6)
                            // A null header is skipped, and the loop reads the next one.
                            if (messageArray != null) {
                                val messageType = CompatHelper.bytesToShort(messageArray[0], messageArray[1])
                                val messageProtocol = CompatHelper.bytesToInt(messageArray[2], messageArray[3], messageArray[4], messageArray[5])
                                // A body is read only for a positive length on a type other than
                                // PONG_MSG. Other frames are delivered with an empty array; for
                                // example, type 5 with length 0 gives receivedMessage(5, [], 0).
                                if (messageProtocol > 0 && messageType != MessagesConstants.PONG_MSG) {
                                    val data = socketConnection.readFully(messageProtocol)
                                    if (data != null) {
                                        // keepAlive is reported before each delivery, so every
                                        // delivered frame counts as activity.
                                        socketConnection.communicationInterface.keepAlive()
                                        socketConnection.communicationInterface.receivedMessage(messageType, data, messageProtocol)
                                    }
                                } else {
                                    val data = ByteArray(0)
                                    socketConnection.communicationInterface.keepAlive()
                                    socketConnection.communicationInterface.receivedMessage(messageType, data, messageProtocol)
                                }
                            }
                        } while (true)
                        // After reading ends, the streams and socket are closed and the job
                        // returns. No reconnect is made from this branch.
                        try {
                            socketConnection.inputStream.close()
                            socketConnection.outputStream.close()
                            socketConnection.socket?.close()
                            socketConnection.connected = false
                        } catch (e: Exception) {
                            e.toString()
                        }
                        break
                    }
                    try {
                        // Only the non-cert-check TLS path passes these to its SSL context.
                        val trustManagers = arrayOf<TrustManager>(TrustAllManager())
                        socketConnection.connected = false
                        // A previous socket that is still open is closed before a new one replaces
                        // it.
                        if (socketConnection.socket != null && !socketConnection.socket!!.isClosed)
                            socketConnection.socket!!.close()
                        if (socketConnection.connectionType == ConnectionType.NoEncryption) {
                            // NoEncryption uses a plain socket with a 5000 ms connect timeout.
                            socketConnection.socket = Socket()
                            socketConnection.socket!!.connect(InetSocketAddress(socketConnection.hostname, socketConnection.port.toInt()), 5000)
                        } else {
                            val pinCheck = socketConnection.connectionType == ConnectionType.EncryptionWithCertCheck
                            val tlsSocket: Socket
                            if (!pinCheck) {
                                val context = SSLContext.getInstance("TLS")
                                context.init(null, trustManagers, SecureRandom())
                                val factory = context.socketFactory
                                // createSocket(host, port) connects at once and takes no timeout
                                // argument, unlike the plain path.
                                tlsSocket = factory.createSocket(socketConnection.hostname, socketConnection.port.toInt())
                            } else {
                                val context = SSLContext.getInstance("TLS")
                                // Null trust managers make init use the platform's default ones.
                                context.init(null, null, SecureRandom())
                                val factory = context.socketFactory
                                tlsSocket = factory.createSocket(socketConnection.hostname, socketConnection.port.toInt())
                            }
                            val sslSocket = tlsSocket as SSLSocket
                            val supported = sslSocket.enabledCipherSuites
                            // AES-256 suites first, then the other AES suites
                            val preferred = ArrayList<String>()
                            // Keeps only suites containing AES, with 256 ones first and otherwise
                            // in enabled order. For example, [X_AES_128, Y_AES_256, Z_CHACHA]
                            // becomes [Y_AES_256, X_AES_128].
                            for (cipher in supported) {
                                if (cipher.contains("AES")
                                    && cipher.contains("256")) {
                                    preferred.add(cipher)
                                }
                            }
                            for (cipher in supported) {
                                if (cipher.contains("AES")
                                    && !cipher.contains("256")) {
                                    preferred.add(cipher)
                                }
                            }
                            // Every slot is filled from the list, so requireNoNulls holds.
                            val selected = arrayOfNulls<String>(preferred.size)
                            var index = 0
                            val count = preferred.size
                            while (index < count) {
                                selected[index] = preferred[index]
                                index++
                            }
                            sslSocket.enabledCipherSuites = selected.requireNoNulls()
                            // The handshake runs here so the session exists for the host name
                            // check.
                            sslSocket.startHandshake()
                            // In cert-check mode, the host name is checked against the session
                            // with the default HttpsURLConnection verifier. A mismatch reports
                            // connectionFailed and ends the job without a retry.
                            if (pinCheck && !HttpsURLConnection.getDefaultHostnameVerifier().verify(socketConnection.hostname, sslSocket.session)) {
                                sslSocket.close()
                                socketConnection.connected = false
                                socketConnection.connecting = false
                                socketConnection.communicationInterface.connectionFailed()
                                break
                            }
                            // The TLS socket replaces the stored one only after its handshake and
                            // any host name check.
                            socketConnection.socket = sslSocket
                        }
                        // Setting the streams and clearing connecting sends the next pass into the
                        // read branch.
                        socketConnection.inputStream = socketConnection.socket!!.getInputStream()
                        socketConnection.outputStream = socketConnection.socket!!.getOutputStream()
                        socketConnection.connecting = false
                        socketConnection.closed = false
                    } catch (e: Exception) {
                        // Any failure while connecting, including a failed handshake, reports
                        // connectionFailed. With autoReconnect on, it waits 2 s and tries again;
                        // otherwise the job ends.
                        socketConnection.connected = false
                        socketConnection.closed = true
                        socketConnection.communicationInterface.connectionFailed()
                        socketConnection.connected = false
                        if (socketConnection.autoReconnect) {
                            Thread.sleep(2000L)
                            if (!socketConnection.autoReconnect) break // closed while waiting
                        } else {
                            socketConnection.autoReconnect = false
                            break
                        }
                    }
                } while (true)
            }
            7 -> { // drains the queue until stopped
                val writer = payload as OutputWorker
                do {
                    // running is checked before each poll, so a stop takes effect within about the
                    // 1 s poll timeout.
                    if (!writer.running) {
                        break
                    }
                    try {
                        val message = writer.queue.poll(1000, TimeUnit.MILLISECONDS)
                        try {
                            // A message polled while the socket is null or closed is dropped.
                            if (message != null && writer.socket != null && writer.socket.isOpen()) {
                                writer.socket.write(message as ByteArray)
                            }
                        } catch (e: java.io.IOException) {
                            e.toString()
                        }
                    } catch (e: InterruptedException) {
                        break
                    }
                } while (true)
                // finished is set after either exit from the loop.
                writer.finished = true
            }
            else -> { // connects, sends the initial message, then reads JSON objects brace by brace
                // Every workerType outside 0 to 7 lands here, so the payload must be an
                // OutputSocket.
                val conn = payload as OutputSocket
                // A failed connect, with a 10 s timeout, reports onError, sets stopped and returns
                // before any success callbacks.
                try {
                    val address = InetSocketAddress(conn.hostname, conn.port.toInt())
                    conn.socket = Socket()
                    conn.socket().connect(address, 10000)
                    conn.inputStream = conn.socket().getInputStream()
                    conn.outputStream = conn.socket().getOutputStream()
                } catch (e: Exception) {
                    conn.connected = false
                    (conn.connection.callback as ConnectionListener).onError()
                    conn.stopped = true
                    return Unit
                }
                // On success, onMessage and then onConnected fire before the initial message is
                // sent.
                conn.connected = true
                (conn.connection.callback as ConnectionListener).onMessage()
                (conn.connection.callback as ConnectionListener).onConnected()
                // The initial message goes through connection.session cast to OutputSocket, not
                // through conn itself.
                val soc = conn.connection.session as OutputSocket
                val message = HelperMessage(22)
                val json = Gson().toJson(message)
                // msgBytes has json.length bytes, which equals initBytes when every character of
                // the JSON encodes to one byte.
                val length = json.length
                val initBytes = json.toByteArray(Charset.defaultCharset())
                val msgBytes = ByteArray(length)
                System.arraycopy(initBytes, 0, msgBytes, 0, initBytes.size)
                // A failed send is ignored, and reading starts anyway.
                try {
                    if (soc.isOpen()) {
                        soc.write(msgBytes)
                    }
                } catch (e: Exception) {
                    null
                }
                // Bytes are read one at a time, and readBuffer doubles when full, for example from
                // 1024 to 2048.
                val charBytes = ByteArray(1)
                var readBuffer = ByteArray(1024)
                var readIndex = 0
                var nestCountIn = 0
                var nestCountOut = 0
                do {
                    if (conn.stopped || !conn.socket().isConnected) {
                        break
                    }
                    try {
                        val bytesRead = conn.inputStream.read(charBytes, 0, charBytes.size)
                        // At end of stream, stopped is set and onError is reported. continue
                        // returns to the top check, which then breaks.
                        if (bytesRead < 0) {
                            conn.stopped = true
                            (conn.connection.callback as ConnectionListener).onError()
                            continue
                        }
                        if (bytesRead > 0) {
                            if (readIndex == readBuffer.size) readBuffer = readBuffer.copyOf(readIndex * 2)
                            System.arraycopy(charBytes, 0, readBuffer, readIndex, bytesRead)
                            ++readIndex
                            // Each byte is decoded on its own, so only single-byte characters such
                            // as braces are matched.
                            val ch = String(charBytes, Charsets.UTF_8)
                            if (ch == "{") {
                                ++nestCountIn
                            } else if (ch == "}") {
                                ++nestCountOut
                            }
                            // An object is complete when the closing count equals the opening
                            // count; for example, {"a":{}} reaches 2 and 2 at its last byte. Bytes
                            // read before the first { stay in the buffer and become part of that
                            // message.
                            if (nestCountIn > 0 && nestCountOut == nestCountIn) {
                                val responseBytes = ByteArray(readIndex)
                                System.arraycopy(readBuffer, 0, responseBytes, 0, readIndex)
                                readIndex = 0
                                val respstring = String(responseBytes, Charsets.UTF_8)
                                // The parse result is discarded. Malformed JSON throws into the
                                // catch below, which reports onError and stops, and onReady
                                // carries no data.
                                JsonParser.parseString(respstring)
                                (conn.connection.callback as ConnectionListener).onReady()
                                nestCountIn = 0
                                nestCountOut = 0
                            }
                        }
                    } catch (e: Exception) {
                        e.toString()
                        // stopped guards this, so onError is reported at most once from here.
                        if (!conn.stopped) {
                            (conn.connection.callback as ConnectionListener).onError()
                            conn.stopped = true
                        }
                    }
                } while (true)
                // The streams and socket are closed after the loop, and errors while closing are
                // ignored.
                try {
                    conn.inputStream.close()
                    conn.outputStream.close()
                    conn.socket().close()
                } catch (e: Exception) {
                    e.toString()
                }
            }
        }
        return Unit
    }
}

// The recording state's codec and the recorder that owns it, under the names worker 1 reads.
private val EncoderState.encoder: MediaCodec
    get() = codec

private val EncoderState.owner: AudioRecorder
    get() = caller
