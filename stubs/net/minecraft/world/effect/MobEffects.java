// Stand-in for Minecraft's MobEffects: the effects the mod gives, by name.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final String BLINDNESS = "blindness";
    public static final String REGENERATION = "regeneration";
    public static final String RESISTANCE = "resistance";
    public static final String STRENGTH = "strength";
}
