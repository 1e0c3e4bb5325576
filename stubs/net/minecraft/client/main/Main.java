// Stand-in for Minecraft with Fabric Loader: loads the mod's entrypoints from fabric.mod.json, runs a world with one player and takes that player's input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final long NOON = 6000;

    static {
        loadEntrypoints();
    }

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft minecraft = Minecraft.getInstance();
    public final List<Item> toolsAndUtilities = new ArrayList<>();
    private Screen shownScreen;

    /** A world with one player away from spawn, at noon in clear weather, holding the first Tools & Utilities item. */
    public Main(long seed) {
        server = new MinecraftServer(seed);
        server.overworld().getLevelData().setDayTime(NOON);
        player = new ServerPlayer(server.overworld());
        player.snapTo(20.5, 64, 20.5, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        minecraft.joinSingleplayer(server, player);
        // toolsAndUtilities gets only what listeners of the tab's event add. The game's own Tools
        // & Utilities tab also holds vanilla items, so there getFirst would not be the mod's item.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).invoker().modifyOutput(toolsAndUtilities::add);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(toolsAndUtilities.getFirst()));
    }

    /** Fabric Loader's part, once a process: every main entrypoint, then every client one. */
    private static void loadEntrypoints() {
        // Reads the single fabric.mod.json at the classpath root, whereas Fabric Loader gathers
        // entrypoints from every loaded mod's file.
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) instantiate(name)).onInitialize();
            }
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) instantiate(name)).onInitializeClient();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod's entrypoints", e);
        }
    }

    private static Object instantiate(JsonElement className) throws ReflectiveOperationException {
        // Each entry is taken as a plain class name built with its no-argument constructor. Fabric
        // Loader also accepts entries written as objects with an adapter and value, and member
        // references written with ::.
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    public static void main(String[] args) throws IOException {
        Main game = new Main(new Random().nextLong());
        System.out.println("Stand-in game ready. Input: use, keys wasdc, esc, tick N, /command, hold empty|ocarina, screen FILE.png, status");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                game.run(line.trim());
                game.report();
            }
        }
    }

    public void run(String line) throws IOException {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        String command = words[0];
        if (command.equals("use")) {
            use();
        } else if (command.equals("keys")) {
            keys(arg);
        } else if (command.equals("esc")) {
            key(GLFW.GLFW_KEY_ESCAPE);
        } else if (command.equals("tick") && arg.matches("\\d{1,6}")) {
            tick(Integer.parseInt(arg));
        } else if (command.equals("hold") && arg.equals("empty")) {
            player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        } else if (command.equals("hold") && arg.equals("ocarina")) {
            player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(toolsAndUtilities.getFirst()));
        } else if (command.equals("screen") && minecraft.screen != null && !arg.isEmpty()) {
            ImageIO.write(render(), "png", new java.io.File(arg));
        } else if (command.equals("status")) {
            status();
        } else if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player), line);
        } else {
            System.out.println("Not understood (or no screen open): " + line);
        }
    }

    /** Right-click with the main hand, on the client side; nothing while that item is on cooldown. */
    public void use() {
        ItemStack stack = minecraft.player.getMainHandItem();
        if (!minecraft.player.getCooldowns().isOnCooldown(stack)) {
            // Calls only the client-side Item.use. In the game a use also reaches the server,
            // which calls use again on the server level with the server player.
            stack.getItem().use(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND);
        }
    }

    /** Presses and releases each letter's key on the open screen. */
    public void keys(String letters) {
        for (char letter : letters.toLowerCase().toCharArray()) {
            key(GLFW.GLFW_KEY_A + (letter - 'a'));
        }
    }

    private void key(int key) {
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(new KeyEvent(key));
        }
        if (minecraft.screen != null) {
            minecraft.screen.keyReleased(new KeyEvent(key));
        }
    }

    /** Each tick: the open screen's tick, then the server's unless the screen pauses the game. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            if (minecraft.screen == null || !minecraft.screen.isPauseScreen()) {
                server.tick();
            }
        }
    }

    public java.awt.image.BufferedImage render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.screen.width, minecraft.screen.height);
        minecraft.screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.image;
    }

    private void status() {
        ServerLevelData data = server.overworld().getLevelData();
        System.out.printf("position %.1f %.1f %.1f, health %.1f/%.1f%n", player.getX(), player.getY(), player.getZ(), player.getHealth(), player.getMaxHealth());
        for (MobEffectInstance effect : player.getActiveEffects()) {
            System.out.printf("effect %s %d, %d ticks left%n", effect.getEffect(), effect.getAmplifier() + 1, effect.getDuration());
        }
        String weather = data.thundering ? "thunder" : data.raining ? "rain" : "clear";
        System.out.printf("time of day %d, weather %s for %d ticks, Ocarina cooldown %d ticks%n", data.getDayTime() % 24000, weather,
                data.weatherTime, player.getCooldowns().getTicksLeft(toolsAndUtilities.getFirst()));
        AABB near = new AABB(player.getX() - 8, player.getY() - 8, player.getZ() - 8, player.getX() + 8, player.getY() + 8, player.getZ() + 8);
        for (Entity entity : server.overworld().getEntities(player, near, candidate -> candidate instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) entity;
            String name = entity.getCustomName() != null ? entity.getCustomName().getString() : entity.getClass().getSimpleName();
            System.out.printf("entity %s, health %.1f/%.1f", name, living.getHealth(), living.getMaxHealth());
            if (entity instanceof Horse horse) {
                System.out.printf(", tamed %s, owner %s, variant %s, saddle %s", horse.isTamed(), horse.getOwner() == player ? "you" : horse.getOwner(),
                        horse.getVariant(), horse.getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE));
            }
            System.out.println();
        }
    }

    /** Prints what the player saw and heard since the last report. */
    public void report() {
        ServerLevel level = player.level();
        for (Component message : player.chat) {
            StringBuilder line = new StringBuilder("chat: " + message.getString());
            for (Component part : message.getSiblings()) {
                if (part.getStyle().clickEvent() instanceof ClickEvent.RunCommand(String command)) {
                    line.append("  (").append(part.getString()).append(" runs ").append(command).append(')');
                }
            }
            System.out.println(line);
        }
        player.actionBar.forEach(message -> System.out.println("action bar: " + message.getString()));
        level.sounds.forEach(sound -> System.out.println("sound: " + sound.location()));
        for (Object packet : player.connection.sent) {
            if (packet instanceof ClientboundStopSoundPacket(var name, var source)) {
                System.out.println("sound stopped: " + name);
            }
        }
        minecraft.player.sounds.forEach(sound -> System.out.println("note: " + sound.location()));
        if (!level.particles.isEmpty()) {
            System.out.println("particles sent: " + level.particles.size());
        }
        if (minecraft.screen != shownScreen) {
            System.out.println(minecraft.screen == null ? "screen closed" : "screen opened: " + minecraft.screen.getTitle().getString());
            shownScreen = minecraft.screen;
        }
        List.of(player.chat, player.actionBar, level.sounds, player.connection.sent, minecraft.player.sounds, level.particles).forEach(List::clear);
    }
}
