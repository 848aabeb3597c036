package app.core;

import app.pool.OnTrimMemoryListener;

/**
 * Listeners added here should be removed through the same object to stop callbacks.
 */
public interface TrimMemoryCallbacks {

    void addOnTrimMemoryListener(OnTrimMemoryListener listener);

    void removeOnTrimMemoryListener(OnTrimMemoryListener listener);
}
