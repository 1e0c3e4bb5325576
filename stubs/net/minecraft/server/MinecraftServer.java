// Stand-in for Minecraft's integrated server: one overworld, its players and commands, tasks and the tick loop.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.ServerLevelData;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer(long seed) {
        overworld = new ServerLevel(this, seed);
    }

    /** Runs the queued tasks, then the levels, then every END_SERVER_TICK listener. */
    public void tick() {
        // Queued tasks run at the start of the tick here; Minecraft runs them between ticks and
        // also fires START_SERVER_TICK, which this stub never does.
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        tickCount++;
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        ServerLevelData data = overworld.getLevelData();
        data.weatherTime = raining || thundering ? weatherTime : clearTime;
        data.raining = raining;
        data.thundering = thundering;
    }
}
