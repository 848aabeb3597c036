package app.util;

/**
 * PeriodicTask(1) calls update(ScreenCaptureService.getCaptureContext()) while a screen capture
 * runs and is not paused; the capture context is the service's refresh step (a Runnable), run here
 * on the timer thread.
 */
public final class CaptureUtils {
    private CaptureUtils() {
    }

    public static void update(Object captureContext) {
        if (captureContext instanceof Runnable) {
            ((Runnable) captureContext).run();
        }
    }
}
