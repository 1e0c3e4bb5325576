/*
 * Field-less custom network payload under the id play_sun_melody; its arrival is the entire
 * signal.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaSunPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaSunPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_sun_melody")
    );
    
    /**
     * Encodes zero bytes and decodes to one shared instance, because the record carries no data to
     * send.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaSunPayload> CODEC = 
        StreamCodec.unit(new OcarinaSunPayload());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
