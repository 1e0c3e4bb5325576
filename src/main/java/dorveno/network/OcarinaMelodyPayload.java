/*
 * Field-less custom network payload under the id play_return_melody; receiving it is the entire
 * message.
 */
package dorveno.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import dorveno.OcarinaOfTime;

public record OcarinaMelodyPayload() implements CustomPacketPayload {
    
    public static final Type<OcarinaMelodyPayload> TYPE = new Type<>(
        OcarinaOfTime.id("play_return_melody")
    );
    
    /**
     * Writes nothing and reads back one fixed instance; every instance of this empty record is
     * equal, so any one encodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OcarinaMelodyPayload> CODEC = 
        StreamCodec.unit(new OcarinaMelodyPayload());
    
    /**
     * Hands back the shared TYPE so the network layer can find this payload's id and codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
