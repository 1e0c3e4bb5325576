/*
 * Field-less custom network payload under the id play_healing_melody; receiving it is the whole
 * signal, with nothing else to read.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaHealingPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaHealingPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_healing_melody")
    );
    
    /**
     * The unit codec writes no bytes and always yields the same instance, so the packet body stays
     * empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaHealingPayload> CODEC = 
        StreamCodec.unit(new OcarinaHealingPayload());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
