/*
 * Adapts an Android Handler to the Executor interface, so each submitted task runs on the
 * handler's thread through its message queue.
 */
package G;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        // A null command fails here with NullPointerException before anything is posted.
        command.getClass();
        if (!this.handler.post(command)) {
            throw new RejectedExecutionException(this.handler + " is shutting down");
        }
    }
}
