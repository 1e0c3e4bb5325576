// Stand-in for Minecraft's ItemCooldowns: the ticks each item has left on cooldown.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /**
     * Keyed by item; Minecraft keys by the stack's cooldown group.
     */
    private final Map<Item, Integer> ticksLeft = new HashMap<>();

    public boolean isOnCooldown(ItemStack stack) {
        return ticksLeft.containsKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        ticksLeft.put(stack.getItem(), ticks);
    }

    public int getTicksLeft(Item item) {
        return ticksLeft.getOrDefault(item, 0);
    }

    public void tick() {
        ticksLeft.replaceAll((item, ticks) -> ticks - 1);
        ticksLeft.values().removeIf(ticks -> ticks <= 0);
    }
}
