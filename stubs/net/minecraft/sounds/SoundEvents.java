// Stand-in for Minecraft's SoundEvents: the vanilla sound the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.player.levelup"));
}
