/*
 * Runs the mod end to end through the Main harness. Each test opens the ocarina screen by using
 * the held item, then either types note letters or sends song payloads straight to the server. It
 * then advances ticks and checks the player, the level data and the recorded sounds and packets.
 * JUnit builds a new instance per test, so each test gets a new world with the player at x and z
 * 20.5 at noon, holding the ocarina; the registries filled by the entrypoints stay shared across
 * tests. Song effects arrive at fixed tick counts after the melody, so tests often tick one short,
 * check that nothing happened, then tick once more.
 */
package dorveno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorveno.client.OcarinaScreen;
import dorveno.network.OcarinaEponaPayload;
import dorveno.network.OcarinaHealingPayload;
import dorveno.network.OcarinaMelodyPayload;
import dorveno.network.OcarinaSariaPayload;
import dorveno.network.OcarinaStormsPayload;
import dorveno.network.OcarinaSunPayload;
import dorveno.network.OcarinaZeldaPayload;

/** Each job of the mod, run from its entrypoints through the stand-in game, then the rules the jobs rest on. */
class OcarinaOfTimeTest {
    /**
     * Seed 1 is fixed. Main's constructor also resets the shared Minecraft instance's level, local
     * player and screen, so no screen left open by an earlier test survives into this one.
     */
    private final Main game = new Main(1);
    private final ServerPlayer player = game.player;
    private final ServerLevel level = player.level();
    private final ServerLevelData levelData = level.getLevelData();

    /**
     * While the ocarina is on cooldown, use() does nothing and no screen opens, so the letters
     * that follow reach no screen and play nothing.
     */
    private void play(String keys) {
        game.use();
        game.keys(keys);
    }

    /**
     * Puts the entity at the player's height, offset by dx and dz, with yaw and pitch 0, and adds
     * it to the server level. These offsets decide whether it falls inside or outside the healing
     * circle's 2.5-block radius.
     */
    private <T extends LivingEntity> T spawn(T entity, double dx, double dz) {
        entity.snapTo(player.getX() + dx, player.getY(), player.getZ() + dz, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The box spans x and z from -100 to 100, which covers the player's start at 20.5. Passing the
     * player as the first argument leaves the player out of the search.
     */
    private List<Horse> horses() {
        return level.getEntities(player, new AABB(-100, 0, -100, 100, 128, 100), Horse.class::isInstance)
                .stream().map(Horse.class::cast).toList();
    }

    /**
     * The packet is matched by record equality, so both the mod's sound id and the RECORDS source
     * must agree for a hit.
     */
    private boolean stopped(String song) {
        return player.connection.sent.contains(new ClientboundStopSoundPacket(OcarinaOfTime.id(song), SoundSource.RECORDS));
    }

    /**
     * Implementing Enemy is its only difference from the plain LivingEntity used elsewhere, which
     * lets the healing test tell a hostile from a bystander.
     */
    private static class Zombie extends LivingEntity implements Enemy {
        Zombie(Level level) {
            super(level);
        }
    }

    // 1-3: the start, the item, opening it

    @Test
    void startRegistersSoundsWithTheirAssetsAndEveryPayloadWithItsReceiver() throws Exception {
        JsonObject sounds;
        // If the resource is missing, getResourceAsStream gives null and the reader constructor
        // throws, failing the test.
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/assets/ocarina-of-time-tpyajxi2/sounds.json"), StandardCharsets.UTF_8)) {
            sounds = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<Identifier> modSounds = BuiltInRegistries.SOUND_EVENT.keySet().stream()
                .filter(id -> id.namespace().equals(OcarinaOfTime.MOD_ID)).toList();
        // Twelve mod sound events are expected. Each one needs a sounds.json key equal to its path
        // and an .ogg file of that same name.
        assertEquals(12, modSounds.size());
        for (Identifier id : modSounds) {
            assertTrue(sounds.has(id.path()), id::toString);
            assertNotNull(getClass().getResource("/assets/ocarina-of-time-tpyajxi2/sounds/" + id.path() + ".ogg"), id::toString);
        }
        // All seven serverbound payloads need both a registered codec and a server receiver; a
        // payload with only one of them fails here.
        for (CustomPacketPayload.Type<?> type : List.of(OcarinaMelodyPayload.TYPE, OcarinaStormsPayload.TYPE, OcarinaZeldaPayload.TYPE,
                OcarinaSunPayload.TYPE, OcarinaSariaPayload.TYPE, OcarinaHealingPayload.TYPE, OcarinaEponaPayload.TYPE)) {
            assertNotNull(PayloadTypeRegistry.serverboundPlay().get(type), type::toString);
            assertNotNull(ServerPlayNetworking.getReceiver(type), type::toString);
        }
    }

    @Test
    void ocarinaIsRegisteredStacksToOneAndIsInToolsAndUtilities() {
        assertSame(OcarinaOfTime.ITEM, BuiltInRegistries.ITEM.getValue(OcarinaOfTime.id("dorveno")));
        assertEquals(1, OcarinaOfTime.ITEM.getDefaultMaxStackSize());
        // Only the mod's listeners fill toolsAndUtilities, so the ocarina must be the single item
        // the mod adds to that tab.
        assertEquals(List.of(OcarinaOfTime.ITEM), game.toolsAndUtilities);
    }

    @Test
    void usingTheOcarinaOpensItsScreenUnlessAScreenIsOpen() {
        game.use();
        Screen opened = assertInstanceOf(OcarinaScreen.class, game.minecraft.screen);
        // A second use while the ocarina screen is open must keep the very same screen object
        // rather than open a new one.
        game.use();
        assertSame(opened, game.minecraft.screen);

        Screen other = new Screen(Component.literal("Other")) {
        };
        game.minecraft.setScreen(other);
        game.use();
        assertSame(other, game.minecraft.screen);
    }

    // 4: the screen

    @Test
    void screenPlaysEachNoteDrawsItselfKeepsTheGameRunningAndClosesOnEscape() throws Exception {
        // Five letters give five notes in order, which fixes the map the song tests rely on: w up,
        // a left, s down, d right, c the A button.
        play("wasdc");
        assertEquals(List.of(OcarinaOfTime.UP_NOTE_SOUND, OcarinaOfTime.LEFT_NOTE_SOUND, OcarinaOfTime.DOWN_NOTE_SOUND,
                OcarinaOfTime.RIGHT_NOTE_SOUND, OcarinaOfTime.A_NOTE_SOUND), game.minecraft.player.sounds);

        // render draws at twice the GUI size; the loop only needs each ARGB colour to appear
        // somewhere in the image.
        BufferedImage image = game.render();
        // title, note line, arrow button, A button, hint
        for (int colour : new int[] {0xFFFFFF00, 0xFF77AAFF, 0xFF4488FF, 0xFFFFDD44, 0xFFAAAAAA}) {
            boolean found = false;
            for (int x = 0; x < image.getWidth() && !found; x++) {
                for (int y = 0; y < image.getHeight() && !found; y++) {
                    found = image.getRGB(x, y) == colour;
                }
            }
            assertTrue(found, Integer.toHexString(colour));
        }

        // One tick with the screen open must still advance the server, which means the screen does
        // not pause the game.
        game.tick(1);
        assertEquals(1, game.server.getTickCount());
        game.run("esc");
        assertNull(game.minecraft.screen);
    }

    // 5-11: the seven songs

    @Test
    void songOfTimeBlindsThenBringsTheNextDawnAndTheRespawnPoint() {
        // dcsdcs is right, A, down, right, A, down. After a single tick the message is already
        // shown, the level-up sound plays before the song sound, and blindness is applied.
        play("dcsdcs");
        game.tick(1);
        assertEquals("You played the Song of Time!", player.actionBar.getFirst().getString());
        assertEquals(List.of(SoundEvents.PLAYER_LEVELUP, OcarinaOfTime.SONG_OF_RETURN_SOUND), level.sounds);
        assertNotNull(player.getEffect(MobEffects.BLINDNESS));

        // That is 1 + 259 = 260 ticks in all. From noon (6000) the next dawn is 24,000 + 1000 =
        // 25,000. Game time still equals the ticks run, x and z go from 20.5 to 0.5, and blindness
        // has ended.
        game.tick(259);
        assertEquals(24_000 + 1000, levelData.getDayTime());
        assertEquals(game.server.getTickCount(), levelData.getGameTime());
        assertEquals(0.5, player.getX());
        assertEquals(0.5, player.getZ());
        assertNull(player.getEffect(MobEffects.BLINDNESS));
    }

    @Test
    void songOfStormsBringsRainAndThunder() {
        // cswcsw is A, down, up, twice. Nothing happens by tick 159; at tick 160 both rain and
        // thunder start, with 6000 ticks of weather time.
        play("cswcsw");
        game.tick(159);
        assertFalse(levelData.thundering);
        game.tick(1);
        assertTrue(levelData.raining && levelData.thundering);
        assertEquals(6000, levelData.weatherTime);
    }

    @Test
    void zeldasLullabyGivesResistanceRegenerationAndStrength() {
        play("awdawd");
        game.tick(259);
        assertNull(player.getEffect(MobEffects.RESISTANCE));
        game.tick(1);
        assertEquals(0, player.getEffect(MobEffects.RESISTANCE).getAmplifier());
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(0, player.getEffect(MobEffects.STRENGTH).getAmplifier());
        assertEquals(1800, player.getEffect(MobEffects.STRENGTH).getDuration());
    }

    @Test
    void sunsSongTurnsDayToNight() {
        // dswdsw is right, down, up, twice. Starting from noon, day time is exactly 13,000 after
        // 160 ticks.
        play("dswdsw");
        game.tick(160);
        assertEquals(13_000, levelData.getDayTime());
    }

    @Test
    void sariasSongAsksAndYesTellsAFact() throws Exception {
        // sdasda is down, right, left, twice. The prompt arrives at tick 120; its first sibling
        // carries the Yes click command and its last carries the No command.
        play("sdasda");
        game.tick(119);
        assertTrue(player.chat.isEmpty());
        game.tick(1);
        Component prompt = player.chat.getFirst();
        assertEquals("Would you like to Speak to Saria? [Yes] [No]", prompt.getString());
        var yes = (ClickEvent.RunCommand) prompt.getSiblings().getFirst().getStyle().clickEvent();
        assertEquals("/ocarina_saria no", ((ClickEvent.RunCommand) prompt.getSiblings().getLast().getStyle().clickEvent()).command());

        // The Yes command goes through the server's command path and adds a fact line to chat.
        game.run(yes.command());
        assertTrue(player.chat.getLast().getString().startsWith("Saria: Punch a tree"));
    }

    @Test
    void songOfHealingHealsInsideItsCircle() {
        // The entity stands 1.5 blocks from the player with 10 health, inside the 2.5-block
        // radius.
        LivingEntity cow = spawn(new LivingEntity(level), 1.5, 0);
        cow.setHealth(10);
        // adsads is left, right, down, twice.
        play("adsads");
        game.tick(159);
        assertTrue(level.particles.isEmpty());
        assertNull(cow.getEffect(MobEffects.REGENERATION));

        // By tick 179 every particle lies 2.5 blocks from the player in the x-z plane. Both entity
        // and player have Regeneration II, and the entity's health has gone from 10 to 11.
        game.tick(20);
        assertFalse(level.particles.isEmpty());
        level.particles.forEach(particle -> assertEquals(2.5, Math.hypot(particle.x - player.getX(), particle.z - player.getZ()), 1e-9));
        assertEquals(1, cow.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(11, cow.getHealth());
    }

    @Test
    void eponasSongBringsEponaInFrontOfThePlayer() {
        // wadwad is up, left, right, twice.
        play("wadwad");
        game.tick(119);
        assertTrue(horses().isEmpty());
        game.tick(1);
        Horse epona = horses().getFirst();
        assertEquals("Epona", epona.getCustomName().getString());
        assertTrue(epona.isTamed());
        assertSame(player, epona.getOwner());
        assertTrue(epona.getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE));
        assertEquals(Variant.BROWN, epona.getVariant());
        assertEquals(60, epona.getMaxHealth());
        assertEquals(60, epona.getHealth());
        // Main's snapTo gives yaw 0, and Epona keeps the player's x with z two more, so she
        // appears two blocks toward +z.
        assertEquals(player.getX(), epona.getX(), 1e-9);
        assertEquals(player.getZ() + 2, epona.getZ(), 1e-9);
    }

    // 12: the rules every song keeps

    @Test
    void ocarinaGoesOnCooldownAfterASongAndRefusesSongsMeanwhile() {
        // The cooldown begins at tick 40, the same tick the screen closes itself, and lasts 600
        // ticks.
        play("dcsdcs");
        game.tick(39);
        assertFalse(player.getCooldowns().isOnCooldown(player.getMainHandItem()));
        game.tick(1);
        assertEquals(600, player.getCooldowns().getTicksLeft(OcarinaOfTime.ITEM));

        // use() checks the cooldown first, so no screen opens. A Storms payload sent directly is
        // refused as well, leaving no sounds.
        game.use();
        assertNull(game.minecraft.screen);
        level.sounds.clear();
        ClientPlayNetworking.send(new OcarinaStormsPayload());
        game.tick(1);
        assertTrue(level.sounds.isEmpty());
    }

    @Test
    void songIsRefusedWhenTheOcarinaIsNotHeldAndANewSongCancelsThePendingOne() throws Exception {
        // With an empty main hand, a Melody payload starts nothing, not even a sound.
        game.run("hold empty");
        ClientPlayNetworking.send(new OcarinaMelodyPayload());
        game.tick(1);
        assertTrue(level.sounds.isEmpty());

        game.run("hold ocarina");
        ClientPlayNetworking.send(new OcarinaMelodyPayload());
        // A second song payload in the same tick stops the first song's song_of_return sound. The
        // melody then never blinds or moves the player (x stays 20.5), while the Storms song still
        // brings thunder.
        ClientPlayNetworking.send(new OcarinaStormsPayload());
        game.tick(1);
        assertTrue(stopped("song_of_return"));
        assertNull(player.getEffect(MobEffects.BLINDNESS));
        game.tick(260);
        assertEquals(20.5, player.getX());
        assertTrue(levelData.thundering);
    }

    // the rules the jobs rest on: time

    @Test
    void songOfTimeBeforeDawnLandsOnThatDawn() {
        // 500 comes before that day's dawn at 1000, so the song lands on 1000 rather than on the
        // next day's 25,000.
        levelData.setDayTime(500);
        play("dcsdcs");
        game.tick(260);
        assertEquals(1000, levelData.getDayTime());
    }

    @Test
    void sunsSongTurnsNightToDawn() {
        // 14,000 is night, and the Sun's Song moves it on to the next dawn, 24,000 + 1000 =
        // 25,000.
        levelData.setDayTime(14_000);
        play("dswdsw");
        game.tick(160);
        assertEquals(24_000 + 1000, levelData.getDayTime());
    }

    // putting the Ocarina away before the effect

    @Test
    void puttingTheOcarinaAwayCancelsTheSongOfTime() throws Exception {
        play("dcsdcs");
        game.tick(10);
        // At tick 10, well before the 260-tick effect, emptying the hand cancels the song.
        // Blindness goes, the sound is stopped, and x stays at 20.5.
        game.run("hold empty");
        game.tick(1);
        assertNull(player.getEffect(MobEffects.BLINDNESS));
        assertTrue(stopped("song_of_return"));
        game.tick(260);
        assertEquals(20.5, player.getX());
    }

    @Test
    void puttingTheOcarinaAwayEndsTheHealingRegeneration() throws Exception {
        // The entity at (1, 1) is √2 ≈ 1.41 blocks away, inside the circle. Emptying the hand
        // removes Regeneration from both it and the player and stops the song.
        LivingEntity cow = spawn(new LivingEntity(level), 1, 1);
        play("adsads");
        game.tick(170);
        assertNotNull(cow.getEffect(MobEffects.REGENERATION));
        game.run("hold empty");
        game.tick(1);
        assertNull(player.getEffect(MobEffects.REGENERATION));
        assertNull(cow.getEffect(MobEffects.REGENERATION));
        assertTrue(stopped("song_of_healing"));
    }

    @Test
    void puttingTheOcarinaAwayDuringEponasSongRemovesHer() throws Exception {
        play("wadwad");
        // Epona has existed since tick 120. Five ticks later, emptying the hand removes her from
        // the world.
        game.tick(125);
        Horse epona = horses().getFirst();
        game.run("hold empty");
        game.tick(1);
        assertTrue(epona.isRemoved());
        assertTrue(horses().isEmpty());
    }

    // the screen

    @Test
    void aHeldKeyPlaysOnceUntilReleased() {
        game.use();
        Screen screen = game.minecraft.screen;
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_W));
        // A repeated press without a release plays no second note; only a release lets the key
        // sound again.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_W));
        assertEquals(1, game.minecraft.player.sounds.size());
        screen.keyReleased(new KeyEvent(GLFW.GLFW_KEY_W));
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_W));
        assertEquals(2, game.minecraft.player.sounds.size());
    }

    @Test
    void aMelodyLocksKeysAndEscapeThenTheScreenClosesItself() throws Exception {
        play("dcsdcs");
        Screen screen = game.minecraft.screen;
        // After the six-note melody, further letters and Escape are ignored. The note count stays
        // at 6 and the screen stays open until it closes itself at tick 40, leaving one action-bar
        // message.
        game.keys("w");
        game.run("esc");
        assertSame(screen, game.minecraft.screen);
        assertEquals(6, game.minecraft.player.sounds.size());
        game.tick(39);
        assertSame(screen, game.minecraft.screen);
        game.tick(1);
        assertNull(game.minecraft.screen);
        assertEquals(1, player.actionBar.size());
    }

    // Saria

    @Test
    void sariasFactsGoRoundInTurnAndNoSaysNothing() throws Exception {
        // No adds nothing to chat. After nine Yes runs the first eight facts all differ and the
        // ninth repeats the first, so the facts cycle every eight.
        game.run("/ocarina_saria no");
        assertTrue(player.chat.isEmpty());
        for (int i = 0; i < 9; i++) {
            game.run("/ocarina_saria yes");
        }
        assertEquals(8, player.chat.stream().limit(8).map(Component::getString).distinct().count());
        assertEquals(player.chat.getFirst().getString(), player.chat.getLast().getString());
    }

    // the healing circle

    @Test
    void healingCircleThrowsHostilesOutAndLeavesThoseOutsideAlone() {
        // The zombie starts 1 block along +x. The other entity sits at (2, 2), √8 ≈ 2.83 blocks
        // away and beyond the 2.5 radius.
        Zombie zombie = spawn(new Zombie(level), 1, 0);
        LivingEntity outside = spawn(new LivingEntity(level), 2, 2);
        outside.setHealth(10);
        play("adsads");
        game.tick(165);
        // By tick 165 the zombie has been pushed past 2.5 along x only, with z unchanged. It is
        // neither healed nor hurt, staying at 20 health without Regeneration.
        assertTrue(zombie.getX() - player.getX() > 2.5);
        assertEquals(player.getZ(), zombie.getZ(), 1e-9);
        assertEquals(20, zombie.getHealth());
        assertNull(zombie.getEffect(MobEffects.REGENERATION));
        assertNull(outside.getEffect(MobEffects.REGENERATION));
        assertEquals(10, outside.getHealth());
    }

    // Epona

    @Test
    void eponaStaysAloneAndLeavesAfter1200Ticks() {
        play("wadwad");
        game.tick(120);
        Horse epona = horses().getFirst();
        // Epona arrived at tick 120. The cooldown ran from tick 40 to 640, so the song can be
        // played again at tick 720.
        game.tick(600);
        play("wadwad");
        game.tick(120);
        // The second song plays the Epona sound again but leaves the same single horse in the
        // world.
        assertEquals(2, Collections.frequency(level.sounds, OcarinaOfTime.EPONA_SOUND));
        assertEquals(List.of(epona), horses());
        // After ticking to 840 + 479 = 1319 she is still present, and she is removed at 1320. That
        // is 1200 ticks after her arrival at 120, so the second song did not restart her timer.
        game.tick(1200 - 720 - 1);
        assertFalse(epona.isRemoved());
        game.tick(1);
        assertTrue(epona.isRemoved());
    }
}
