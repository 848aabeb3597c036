package G;

public final class e_2 {
    public androidx.core.os.CancellationSignal.OnCancelListener b;
    public boolean a;
    public boolean c;

    public final void a(androidx.core.os.CancellationSignal.OnCancelListener listener) {
        synchronized(this) {
            // Wait until a running cancellation has finished
            while(this.c) {
                try {
                    // An interrupt is swallowed and the wait resumes until c clears.
                    this.wait();
                } catch (InterruptedException ignored) {
                }
            }

            if (this.b == listener) {
                return;
            }

            this.b = listener;
            if (!this.a || listener == null) {
                return;
            }
        }

        // Runs outside the lock, and only for a new non-null listener while a is set.
        listener.onCancel();

    }
}
