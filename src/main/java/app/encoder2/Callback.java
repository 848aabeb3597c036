/*
 * Single-method callback interface that runs an action with no arguments or result.
 */
package app.encoder2;

public interface Callback {
    void run();
}
