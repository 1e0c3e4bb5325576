/*
 * Field-less custom network payload under the id play_storms_melody; receiving it is the whole
 * message.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaStormsPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaStormsPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_storms_melody")
    );
    
    /**
     * The unit codec sends an empty body and rebuilds the same single instance; all instances are
     * equal, so any one passes its encode check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaStormsPayload> CODEC = 
        StreamCodec.unit(new OcarinaStormsPayload());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
