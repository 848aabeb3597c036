/*
 * A SocketConnection subtype with no added members; disconnect casts to it.
 */
package app.playback;

import app.socket.SocketConnection;

public final class ViewerSocket extends SocketConnection {
}
