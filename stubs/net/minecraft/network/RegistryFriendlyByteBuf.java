// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer a payload is written to; the mod's payloads write nothing.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
