/*
 * Mutable carrier for one frame or marker: payload bytes with type, timestamp, size and rotation,
 * passed into encoder and thread queues.
 */
package app.recorder;

public final class EncodedPacket {

    public PacketType type = PacketType.UNKNOWN;


    public byte[] data;

    public long timestampUs;

    public int width;

    public int height;

    public int rotation;

    /**
     * Rejects null, so type is never null.
     */
    public final void setType(PacketType packetType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packetType, "<set-?>");
        this.type = packetType;
    }
}
