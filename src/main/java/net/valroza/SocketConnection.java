/*
 * Holds five untyped fields whose meaning depends on kind, which each constructor sets once. For
 * kind 0, connect builds a queue shared with an OutputWorker on a new thread, then points an
 * OutputSocket at host on port 7878 and starts it on a second thread. Disconnect undoes this in
 * order and then tells the ConnectionListener. Kind 1 keeps font request fields plus a joined key,
 * kind 2 summarizes five converter sets in toString, and kinds 3 and 4 only hold views.
 */
package net.valroza;

import org.joda.time.convert.Converter;

import app.capture.BackgroundWorker;

import app.dispatch.DateTimeSetupBinding;

import app.ui.binding.SettingsToolbarBinding;

import app.util.CompatHelper;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.internal.Intrinsics;

import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SocketConnection {
    public static SocketConnection instance;
    /**
     * Fixed per constructor: 0 listener, 1 font fields, 2 no-arg, 3 buttons, 4 text views.
     */
    public final int kind;
    public Object host;
    public Object callback;
    public Object session;
    public Object outputThread;
    public Object outputQueue;

    /**
     * The fields stay null here, so toString for kind 2 needs all five set to DateTimeSetupBinding
     * objects first.
     */
    public SocketConnection() {
        kind = 2;
    }

    /**
     * Host must be a non-null String, or the hostname check throws. The worker thread is started
     * with the queue before its socket field is assigned.
     */
    public void connect() {
        session = new OutputSocket();
        LinkedBlockingQueue queue = new LinkedBlockingQueue<>();
        this.outputQueue = queue;
        OutputWorker worker = new OutputWorker();
        worker.queue = queue;
        worker.running = true;
        this.outputThread = worker;
        worker.running = true;
        worker.task = kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, (kotlin.jvm.functions.Function0) new BackgroundWorker(7, worker));
        OutputSocket outputSocket = (OutputSocket) session;
        outputSocket.getClass();
        String deviceAddress = (String) host;
        Intrinsics.checkNotNullParameter(deviceAddress, "hostname");
        outputSocket.hostname = deviceAddress;
        outputSocket.port = "7878";
        outputSocket.owner = this;
        worker.socket = outputSocket;
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, (kotlin.jvm.functions.Function0) new BackgroundWorker(8, outputSocket));
    }

    /**
     * Needs a prior connect; otherwise the null queue raises an uninitialized-property exception.
     */
    public void disconnect() {
        try {
            BlockingQueue queue = (BlockingQueue) this.outputQueue;
            if (queue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("output_queue");
                throw null;
            }
            // Pending messages are dropped before the worker is stopped, so they are never sent.
            queue.clear();
            OutputWorker worker = (OutputWorker) this.outputThread;
            if (worker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("output_message_thread");
                throw null;
            }
            worker.running = false;
            Thread thread = worker.task;
            Intrinsics.checkNotNull(thread);
            thread.interrupt();
            // Polls every 100 ms until the worker sets finished; if it never does, this call never
            // returns.
            while (!worker.finished) {
                Thread.sleep(100);
            }
            OutputSocket outputSocket = (OutputSocket) session;
            outputSocket.stopped = true;
            // Stream close errors are swallowed so the socket close and the listener still run. If
            // inputStream is null, the thrown exception is caught here too, and outputStream is
            // then left unclosed.
            try {
                InputStream inputStream = (InputStream) outputSocket.inputStream;
                if (inputStream == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inputStream");
                    throw null;
                }
                inputStream.close();
                OutputStream outputStream = (OutputStream) outputSocket.outputStream;
                if (outputStream == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("outputStream");
                    throw null;
                }
                outputStream.close();
            } catch (Exception e) {
                e.toString();
            }
            try {
                outputSocket.getSocket().close();
            } catch (Exception e) {
                e.toString();
            }
            ((ConnectionListener) outputSocket.getConnection().callback).onDisconnected();
        } catch (Throwable thrown) {
            // Lets checked exceptions such as an InterruptedException from Thread.sleep escape
            // undeclared.
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 2: {
                StringBuilder sb = new StringBuilder();
                sb.append("ConverterManager[");
                // Counts come in this field order: callback gives instant, host partial, session
                // duration, outputThread period and outputQueue interval.
                sb.append(((Converter[]) ((DateTimeSetupBinding) this.callback).content).length);
                sb.append(" instant,");
                sb.append(((Converter[]) ((DateTimeSetupBinding) this.host).content).length);
                sb.append(" partial,");
                sb.append(((Converter[]) ((DateTimeSetupBinding) this.session).content).length);
                sb.append(" duration,");
                sb.append(((Converter[]) ((DateTimeSetupBinding) this.outputThread).content).length);
                sb.append(" period,");
                sb.append(((Converter[]) ((DateTimeSetupBinding) this.outputQueue).content).length);
                sb.append(" interval]");
                return sb.toString();
            }
            case 1: {
                StringBuilder sb = new StringBuilder();
                // Each certificate byte array is Base64 encoded with flag 0, the default mode,
                // which ends each string with a newline. For example, bytes 1,2 give AQI= followed
                // by a newline.
                sb.append("FontRequest {mProviderAuthority: " + this.host + ", mProviderPackage: " + this.callback + ", mQuery: " + this.session + ", mCertificates:");
                for (int i = 0; i < ((List) this.outputThread).size(); i++) {
                    sb.append(" [");
                    List list = (List) ((List) this.outputThread).get(i);
                    for (int j = 0; j < list.size(); j++) {
                        sb.append(" \"");
                        sb.append(Base64.encodeToString((byte[]) list.get(j), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                // Follows the closing brace with no separator.
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            }
            default:
                // Kinds 0, 3 and 4 print the default Object form.
                return super.toString();
        }
    }

    /**
     * The authority, package and certificates must be non-null, but query may be null. The key
     * joins them with dashes: x, y and q give x-y-q, and a null query gives x-y-null.
     */
    public SocketConnection(String providerAuthority, String providerPackage, String query, List certificates) {
        this.kind = 1;
        providerAuthority.getClass();
        this.host = providerAuthority;
        providerPackage.getClass();
        this.callback = providerPackage;
        this.session = query;
        certificates.getClass();
        this.outputThread = certificates;
        this.outputQueue = providerAuthority + "-" + providerPackage + "-" + query;
    }

    /**
     * Only the listener is null-checked; host is checked later, when connect uses it. The
     * OutputSocket made here is replaced by connect.
     */
    public SocketConnection(ConnectionListener connectionListener, String host) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(connectionListener, "callBack");
        this.callback = connectionListener;
        this.host = host;
        Reflection.getOrCreateKotlinClass(SocketConnection.class).getSimpleName();
        session = new OutputSocket();
    }

    /**
     * The layout argument is not kept; the four text views and the toolbar binding fill the five
     * fields.
     */
    public SocketConnection(ConstraintLayout constraintLayout, AutoCompleteTextView screensView,
                            AutoCompleteTextView framesView, AutoCompleteTextView bitratesView,
                            AutoCompleteTextView wbView,
                            SettingsToolbarBinding settingsToolbarBinding) {
        this.kind = 4;
        this.callback = screensView;
        this.host = framesView;
        this.session = bitratesView;
        this.outputThread = wbView;
        this.outputQueue = settingsToolbarBinding;
    }

    /**
     * The list view is not kept; the layout and the four buttons fill the five fields.
     */
    public SocketConnection(ConstraintLayout constraintLayout, ImageButton firstButton,
                            ImageButton secondButton, ImageButton thirdButton,
                            ImageButton fourthButton,
                            ListView listView) {
        this.kind = 3;
        this.callback = constraintLayout;
        this.host = firstButton;
        this.session = secondButton;
        this.outputThread = thirdButton;
        this.outputQueue = fourthButton;
    }

    /**
     * The cast is erased, so any Throwable is thrown unchecked. The declared return type lets
     * callers write throw rethrow(...) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
