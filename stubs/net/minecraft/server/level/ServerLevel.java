// Stand-in for Minecraft's ServerLevel: its entities, level data, seeded random, and the sounds and particles sent in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    public final Random random;
    public final List<SoundEvent> sounds = new ArrayList<>();
    public final List<Vec3> particles = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevelData levelData = new ServerLevelData();
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, long seed) {
        super(false);
        this.server = server;
        this.random = new Random(seed);
    }

    public void tick() {
        levelData.setGameTime(levelData.getGameTime() + 1);
        levelData.setDayTime(levelData.getDayTime() + 1);
        if (levelData.weatherTime > 0 && --levelData.weatherTime == 0) {
            levelData.raining = false;
            levelData.thundering = false;
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevelData getLevelData() {
        return levelData;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    /**
     * Tests each entity's position against the box, where Minecraft tests whether its bounding box
     * overlaps the box.
     */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        return entities.stream()
                .filter(entity -> entity != except && !entity.isRemoved()
                        && area.contains(entity.getX(), entity.getY(), entity.getZ()) && predicate.test(entity))
                .toList();
    }

    /**
     * Only the sound is recorded; position, source, volume and pitch are ignored, where Minecraft
     * sends it to nearby players.
     */
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public void playSound(Entity except, Entity from, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    /**
     * Returns the requested count, while Minecraft returns how many players the particles were
     * sent to.
     */
    public int sendParticles(String type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        particles.add(new Vec3(x, y, z));
        return count;
    }
}
