package G;

public final class CancellationSignal {
    public androidx.core.os.CancellationSignal.OnCancelListener onCancelListener;
    public boolean isCanceled;
    public boolean cancelInProgress;

    public final void setOnCancelListener(androidx.core.os.CancellationSignal.OnCancelListener listener) {
        synchronized(this) {
            // Wait until a running cancellation has finished
            while(this.cancelInProgress) {
                try {
                    // An interrupt is swallowed and the wait resumes until cancelInProgress clears.
                    this.wait();
                } catch (InterruptedException ignored) {
                }
            }

            if (this.onCancelListener == listener) {
                return;
            }

            this.onCancelListener = listener;
            if (!this.isCanceled || listener == null) {
                return;
            }
        }

        // Runs outside the lock, and only for a new non-null listener while isCanceled is set.
        listener.onCancel();

    }
}
