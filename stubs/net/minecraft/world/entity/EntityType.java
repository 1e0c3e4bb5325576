// Stand-in for Minecraft's EntityType: makes a new entity of its type.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Horse> HORSE = new EntityType<>(Horse::new);
    private final Function<Level, T> factory;

    private EntityType(Function<Level, T> factory) {
        this.factory = factory;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(level);
    }
}
