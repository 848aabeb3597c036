/*
 * Declares how listeners register for and unregister from trim-memory levels passed as integers.
 */
package app.core;

import androidx.core.util.Consumer;

public interface TrimMemoryCallbacks {

    void addOnTrimMemoryListener(Consumer<Integer> listener);

    void removeOnTrimMemoryListener(Consumer<Integer> listener);
}
