// Stand-in for Minecraft's ParticleTypes: the particle the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final String HAPPY_VILLAGER = "minecraft:happy_villager";
}
