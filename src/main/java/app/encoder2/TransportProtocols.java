/*
 * Holds transport protocol names, indexed 0 UDP, 1 TCP, 2 Multicast.
 */
package app.encoder2;

import java.util.ArrayList;

public abstract class TransportProtocols {
    public static final ArrayList protocolNames = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"UDP", "TCP", "Multicast"});
}
