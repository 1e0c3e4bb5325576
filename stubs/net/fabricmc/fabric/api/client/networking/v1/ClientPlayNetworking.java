// Stand-in for Fabric API's ClientPlayNetworking: sends a payload through its codec to the singleplayer server's receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay().get(payload.type());
        var receiver = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ServerPlayNetworking.getReceiver(payload.type());
        if (codec == null || receiver == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered or has no receiver");
        }
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        // The receiver runs at once on the calling thread, unlike Fabric, which sends the packet
        // over the connection to be handled later on the server.
        receiver.receive(codec.decode(buf), new ServerPlayNetworking.Context(
                server.getPlayerList().getPlayer(minecraft.player.getUUID()), server));
    }
}
