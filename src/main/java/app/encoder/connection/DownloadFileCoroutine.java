/*
 * A two-argument suspend lambda that reads the stream in 32768-byte chunks. It hands each chunk to
 * EncoderConnection.sendDownloadPacket with the request's fepuid, streamid and filename. create
 * builds a fresh copy bound to the given continuation, and invoke goes through create and then
 * invokeSuspend. The shown body makes no suspending call and always returns Unit.
 */
package app.encoder.connection;

import app.playback.ViewerSocket;

import com.videosoft.android.viewer.model.fepuRequests.FEPUDownloadFileMobileRequest;

import java.io.InputStream;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Streams a recording to the server in STREAM_DOWNLOAD_PACKETs after sendDownloadFile's ack, and
 * clears the connection's downloading flag at the end, also when reading fails.
 */
public final class DownloadFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public static final int CHUNK_SIZE = 32768;
    public final InputStream inputStream;
    public final long fileSize;
    public final EncoderConnection connection;
    public final ViewerSocket socket;
    public final FEPUDownloadFileMobileRequest request;

    public DownloadFileCoroutine(InputStream inputStream, long fileSize, EncoderConnection connection, ViewerSocket socket,
                                 FEPUDownloadFileMobileRequest request, Continuation continuation) {
        super(2, continuation);
        this.inputStream = inputStream;
        this.fileSize = fileSize;
        this.connection = connection;
        this.socket = socket;
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DownloadFileCoroutine(inputStream, fileSize, connection, socket, request, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DownloadFileCoroutine) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure carried in the resumed result before any reading starts.
        kotlin.ResultKt.throwOnFailure(result);
        try {
            byte[] buffer = new byte[CHUNK_SIZE];
            long sent = 0;
            int read;
            // The loop stops once sent reaches fileSize or read returns 0 or -1. For a 70000-byte
            // stream and fileSize 70000, the chunks are 32768, 32768 and 4464.
            while (sent < fileSize && (read = inputStream.read(buffer)) > 0) {
                // Arrays.copyOf gives each packet its own array of exactly read bytes, so the next
                // read into buffer cannot change a packet already handed on.
                EncoderConnection.sendDownloadPacket(connection, socket, request.getFepuid(), request.getStreamid(),
                        request.getFilename(), Arrays.copyOf(buffer, read));
                sent += read;
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            // Closing the stream and clearing downloading sit in finally, so both happen whether
            // the loop ends normally or reading or sending throws.
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
            connection.downloading = false;
        }
        return Unit.INSTANCE;
    }
}
