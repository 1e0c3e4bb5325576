/*
 * Field-less custom network payload under the id play_saria_melody; its arrival alone carries the
 * meaning.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaSariaPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaSariaPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_saria_melody")
    );
    
    /**
     * Encodes zero bytes and decodes to one shared instance, because an empty record has no state
     * to send.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaSariaPayload> CODEC = 
        StreamCodec.unit(new OcarinaSariaPayload());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
