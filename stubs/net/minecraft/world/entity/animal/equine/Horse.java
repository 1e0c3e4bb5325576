// Stand-in for Minecraft's Horse: tamed, owner, and a coat Variant rolled from the level's random on finalizeSpawn.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Horse extends LivingEntity {
    private boolean tamed;
    private LivingEntity owner;
    private Variant variant = Variant.WHITE;

    public Horse(Level level) {
        super(level);
    }

    /**
     * Rolls only the coat; Minecraft's Horse also randomizes markings, health, speed and jump
     * strength here.
     */
    public void finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, Object spawnGroupData) {
        Variant[] variants = Variant.values();
        variant = variants[level.random.nextInt(variants.length)];
    }

    public Variant getVariant() {
        return variant;
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }
}
