// Stand-in for Minecraft's client: the open screen, the local player and level, and the singleplayer server joined.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    public Level level;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Joins a singleplayer world: a client level and a local player mirroring the server's player. */
    public void joinSingleplayer(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new Level(true);
        player = new LocalPlayer(level, serverPlayer);
        screen = null;
    }
}
