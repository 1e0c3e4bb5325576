// Stand-in for Minecraft's Entity: id, position, facing, motion, name, tags and removal; each tick moves it by its motion.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final double FRICTION = 0.6;
    public int tickCount;
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();

    public Entity(Level level) {
        this.level = level;
    }

    /**
     * Moves on x and z by the motion and keeps 60% of it each tick, ignoring y, blocks and
     * collisions, unlike Minecraft, where collisions and the block underfoot shape movement.
     */
    public void tick() {
        tickCount++;
        x += deltaMovement.x;
        z += deltaMovement.z;
        deltaMovement = new Vec3(deltaMovement.x * FRICTION, 0, deltaMovement.z * FRICTION);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Where the entity faces, level: yaw 0 looks south (+z), 90 west (-x). */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    /**
     * xRot is ignored here, so the look direction always stays level.
     */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }
}
