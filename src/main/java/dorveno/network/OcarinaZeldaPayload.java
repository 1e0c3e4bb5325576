/*
 * Field-less custom network payload under the id play_zelda_melody; receiving it is the whole
 * message.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaZeldaPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaZeldaPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_zelda_melody")
    );
    
    /**
     * Writes nothing and always decodes to the same instance; empty records are all equal, so any
     * instance encodes without error.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaZeldaPayload> CODEC = 
        StreamCodec.unit(new OcarinaZeldaPayload());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
