/*
 * Field-less custom network payload under the id play_epona_melody; its arrival is the entire
 * message.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaEponaPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaEponaPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_epona_melody")
    );
    
    /**
     * Encodes zero bytes and decodes to one shared instance; all field-less records are equal, so
     * any instance encodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaEponaPayload> CODEC = 
        StreamCodec.unit(new OcarinaEponaPayload());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
