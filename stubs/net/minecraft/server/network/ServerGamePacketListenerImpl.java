// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, keeping the packets sent to the client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    public final List<Object> sent = new ArrayList<>();

    /**
     * Only keeps the packet, while Minecraft sends it to the client.
     */
    public void send(Object packet) {
        sent.add(packet);
    }
}
