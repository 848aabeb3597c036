/*
 * Runnable whose run method does nothing at all.
 */
package app.viewer;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
        // No operation
    }
}
