package app.player;

/** A player's data callback; RtspPlayerView keeps none (its getter returns null). */
public interface DataCallback {
}
