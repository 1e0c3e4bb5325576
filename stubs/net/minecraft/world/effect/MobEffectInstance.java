// Stand-in for Minecraft's MobEffectInstance: an effect, its level and the ticks it has left.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final String effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(String effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public String getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /** Runs one tick down; false once the effect has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}
