// Stand-in for Minecraft's LocalPlayer: the client's player, keeping the sounds it plays for itself.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final List<SoundEvent> sounds = new ArrayList<>();

    public LocalPlayer(Level level, Player serverPlayer) {
        super(level, serverPlayer);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        sounds.add(sound);
    }
}
