package G;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class g_2 implements Executor {
    public final Handler d;

    public g_2(Handler handler) {
        this.d = handler;
    }

    @Override
    public final void execute(Runnable command) {
        // Forces a NullPointerException on a null command.
        command.getClass();
        // post returns false once the handler's looper is quitting.
        if (!this.d.post(command)) {
            throw new RejectedExecutionException(this.d + " is shutting down");
        }
    }
}
