// Stand-in for Minecraft's ClientboundStopSoundPacket: tells the client to stop a sound.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public record ClientboundStopSoundPacket(Identifier name, SoundSource source) {
}
