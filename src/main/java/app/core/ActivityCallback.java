package app.core;

/** Carries the activity a posted task works on (MultiRunnable case 3: its MainActivityEncoder). */
public final class ActivityCallback {
    public final Object owner;

    public ActivityCallback(Object owner) {
        this.owner = owner;
    }
}
