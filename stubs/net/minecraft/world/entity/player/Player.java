// Stand-in for Minecraft's Player: a living entity with item cooldowns that run down each tick.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private ItemCooldowns cooldowns = new ItemCooldowns();

    public Player(Level level) {
        super(level);
    }

    /** The client's copy of a player in singleplayer: the same id, hands and cooldowns. */
    protected Player(Level level, Player player) {
        super(level);
        uuid = player.uuid;
        equipment = player.equipment;
        cooldowns = player.cooldowns;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }
}
