package app.player;

/** A player's connection-state callback; RtspPlayerView keeps none (its getter returns null). */
public interface ConnectionCallback {
}
