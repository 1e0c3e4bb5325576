/*
 * Runs the server side of an ocarina item. The client requests a song through one of seven network
 * payloads, and each song triggers a delayed effect: a teleport to spawn at dawn, a thunderstorm,
 * combat buffs, a day/night swap, a chat prompt with tips, a healing ring, or a temporary horse.
 * Each begin method checks that the player holds an ocarina that is not cooling down. It then
 * cancels that player's other pending songs, plays the music, and stores a deadline record in a
 * map keyed by player UUID. End-of-tick handlers scan these maps, drop players who left, cancel a
 * song whose player let go of the ocarina, and fire the effect once the player's tick counter
 * reaches the deadline. The maps are static HashMaps used only on the server thread, because every
 * network receiver passes its work to the server executor.
 */
package dorveno;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import dorveno.item.OcarinaOfTimeItem;
import dorveno.network.OcarinaEponaPayload;
import dorveno.network.OcarinaHealingPayload;
import dorveno.network.OcarinaMelodyPayload;
import dorveno.network.OcarinaSariaPayload;
import dorveno.network.OcarinaStormsPayload;
import dorveno.network.OcarinaSunPayload;
import dorveno.network.OcarinaZeldaPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric calls onInitialize once at startup. Everything else here runs from the network, command
 * and tick callbacks that method registers, and all state is static.
 */
public class OcarinaOfTime implements ModInitializer {
	/**
	 * Also the namespace of every identifier built by id(), so the sound, stop-packet and item ids
	 * all share it.
	 */
	public static final String MOD_ID = "ocarina-of-time-tpyajxi2";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Doubles as the Song of Time delay. The blindness and the pending teleport have the same
	 * length, 260 ticks or 13 seconds, so the screen stays dark until the player is moved.
	 */
	private static final int RETURN_BLINDNESS_TICKS = 260;
	/**
	 * Positions inside the 24000-tick day cycle that makeDawn and toggleDayNight advance to. Dawn
	 * is 1000 and night starts at 13000.
	 */
	private static final int DAWN_TICK = 1000;
	private static final int NIGHT_TICK = 13000;
	/**
	 * These delays are compared against the player's own tickCount. EPONA_DURATION_TICKS is the
	 * exception: it is compared against the server tick counter.
	 */
	private static final int SONG_OF_STORMS_DELAY_TICKS = 160;
	private static final int SUN_SONG_DELAY_TICKS = 160;
	/**
	 * Handed to setWeatherParameters as the rain-and-thunder duration: 6000 ticks, or five minutes
	 * at 20 ticks per second.
	 */
	private static final int SONG_OF_STORMS_THUNDER_TICKS = 6000;
	private static final int ZELDA_SONG_TICKS = 260;
	/**
	 * ZELDA_SONG_TICKS is how long after the song starts the buffs land. ZELDA_BUFF_TICKS is how
	 * long they last, 1800 ticks or 90 seconds.
	 */
	private static final int ZELDA_BUFF_TICKS = 1800;
	/**
	 * The Saria prompt appears 120 ticks into the song. The record is dropped at 240, after which
	 * releasing the ocarina no longer stops the music.
	 */
	private static final int SARIA_PROMPT_DELAY_TICKS = 120;
	private static final int SARIA_SONG_TICKS = 240;
	/**
	 * The healing circle opens 160 ticks after the song starts and stays active for 160 more. The
	 * 80-tick regeneration is refreshed every active tick, so it lapses within four seconds of the
	 * circle closing.
	 */
	private static final int HEALING_MIDPOINT_DELAY_TICKS = 160;
	private static final int HEALING_CIRCLE_DURATION_TICKS = 160;
	private static final int HEALING_REGEN_TICKS = 80;
	/**
	 * The horse appears 120 ticks in. Letting go of the ocarina before tick 240 discards it. After
	 * that it stays for EPONA_DURATION_TICKS counted from its summon.
	 */
	private static final int EPONA_MIDPOINT_DELAY_TICKS = 120;
	private static final int EPONA_SONG_TICKS = 240;
	private static final int EPONA_DURATION_TICKS = 1200;
	/**
	 * The item cooldown is armed 40 ticks after a song starts and then lasts 600 ticks, or 30
	 * seconds.
	 */
	private static final int SUCCESS_FLASH_TICKS = 40;
	private static final int OCARINA_COOLDOWN_TICKS = 600;
	/**
	 * Max and starting health of the summoned horse: 60 health points, which is 30 hearts.
	 */
	private static final double EPONA_MAX_HEALTH = 60.0;
	/**
	 * Horizontal radius in blocks, shared by the particle ring, the entity search box and the
	 * distance test.
	 */
	private static final double HEALING_CIRCLE_RADIUS = 2.5;
	/**
	 * One tip is sent per /ocarina_saria yes, cycled separately for each player through
	 * NEXT_SARIA_FACT_INDEX.
	 */
	private static final String[] SARIA_FACTS = {
			"Punch a tree for logs, then craft planks and a crafting table to start your progression.",
			"Stone tools are your first big upgrade: mine cobblestone with a wooden pickaxe, then craft stronger gear.",
			"Iron ore is usually worth smelting early, because an iron pickaxe unlocks diamonds and many stronger blocks.",
			"Bring food, torches, and blocks before exploring caves; staying prepared is often more important than rushing.",
			"Diamonds are strongest when paired with enchantments, so gather sugar cane, leather, and lapis for an enchanting setup.",
			"Blaze rods from Nether fortresses and ender pearls from Endermen are the key ingredients for Eyes of Ender.",
			"Beds can reset your spawn and skip nights, but they explode in the Nether and the End.",
			"Villagers can become powerful progression allies when protected and given job-site blocks for useful trades."
	};

	/**
	 * Each of these maps holds at most one record per player, so a put for the same UUID replaces
	 * the previous one. Records of players who disconnect are dropped on the next tick, when the
	 * lookup returns null.
	 */
	private static final Map<UUID, PendingReturn> PENDING_RETURNS = new HashMap<>();
	private static final Map<UUID, PendingStorms> PENDING_STORMS = new HashMap<>();
	private static final Map<UUID, PendingZeldaBuffs> PENDING_ZELDA_BUFFS = new HashMap<>();
	private static final Map<UUID, PendingSun> PENDING_SUN = new HashMap<>();
	private static final Map<UUID, PendingSariaPrompt> PENDING_SARIA_PROMPTS = new HashMap<>();
	private static final Map<UUID, PendingHealingCircle> PENDING_HEALING_CIRCLES = new HashMap<>();
	private static final Map<UUID, PendingEponaSong> PENDING_EPONA_SONGS = new HashMap<>();
	/**
	 * cancelPendingSongs leaves this map alone. Starting a new song overwrites the entry instead.
	 */
	private static final Map<UUID, PendingOcarinaCooldown> PENDING_OCARINA_COOLDOWNS = new HashMap<>();
	/**
	 * Keyed by owner UUID. It outlives the pending Epona song and keeps at most one horse per
	 * player until the horse expires or vanishes.
	 */
	private static final Map<UUID, ActiveEpona> ACTIVE_EPONAS = new HashMap<>();
	/**
	 * Holds an unwrapped counter that sendNextSariaFact reduces with floorMod. Entries are never
	 * removed.
	 */
	private static final Map<UUID, Integer> NEXT_SARIA_FACT_INDEX = new HashMap<>();
	/**
	 * Assigned in onInitialize. isHoldingOcarina and the cooldown code compare stacks against it,
	 * so they depend on initialization having run.
	 */
	public static Item ITEM;
	/**
	 * Filled during onInitialize. The stop packets name the songs by their id strings rather than
	 * through these fields.
	 */
	public static SoundEvent SONG_OF_RETURN_SOUND;
	public static SoundEvent SONG_OF_STORMS_SOUND;
	public static SoundEvent ZELDA_SOUND;
	public static SoundEvent SUN_SOUND;
	public static SoundEvent SARIA_SOUND;
	public static SoundEvent HEALING_SOUND;
	public static SoundEvent EPONA_SOUND;
	public static SoundEvent UP_NOTE_SOUND;
	public static SoundEvent LEFT_NOTE_SOUND;
	public static SoundEvent RIGHT_NOTE_SOUND;
	public static SoundEvent DOWN_NOTE_SOUND;
	public static SoundEvent A_NOTE_SOUND;

	@Override
	public void onInitialize() {
		// Each sound is registered under the same id its event carries. That id is also what
		// stopSongSound sends to clients to halt the sound.
		SONG_OF_RETURN_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("song_of_return"),
				SoundEvent.createVariableRangeEvent(id("song_of_return")));

		SONG_OF_STORMS_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("song_of_storms"),
				SoundEvent.createVariableRangeEvent(id("song_of_storms")));

		ZELDA_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("zelda"),
				SoundEvent.createVariableRangeEvent(id("zelda")));

		SUN_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("sun_song"),
				SoundEvent.createVariableRangeEvent(id("sun_song")));

		SARIA_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("saria_song"),
				SoundEvent.createVariableRangeEvent(id("saria_song")));

		HEALING_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("song_of_healing"),
				SoundEvent.createVariableRangeEvent(id("song_of_healing")));

		EPONA_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("epona_song"),
				SoundEvent.createVariableRangeEvent(id("epona_song")));

		UP_NOTE_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("up"),
				SoundEvent.createVariableRangeEvent(id("up")));

		LEFT_NOTE_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("left"),
				SoundEvent.createVariableRangeEvent(id("left")));

		RIGHT_NOTE_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("right"),
				SoundEvent.createVariableRangeEvent(id("right")));

		DOWN_NOTE_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("down"),
				SoundEvent.createVariableRangeEvent(id("down")));

		A_NOTE_SOUND = Registry.register(
				BuiltInRegistries.SOUND_EVENT,
				id("a"),
				SoundEvent.createVariableRangeEvent(id("a")));

		// The receiver runs off the server thread, so it only captures the player and defers the
		// song through execute. That way the static maps are touched only on the server thread.
		// The payload's contents are never read; its type alone selects the song.
		PayloadTypeRegistry.serverboundPlay().register(OcarinaMelodyPayload.TYPE, OcarinaMelodyPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaMelodyPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			context.server().execute(() -> beginReturnSong(player));
		});

		PayloadTypeRegistry.serverboundPlay().register(OcarinaStormsPayload.TYPE, OcarinaStormsPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaStormsPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			MinecraftServer server = context.server();
			server.execute(() -> beginStormsSong(server, player));
		});

		PayloadTypeRegistry.serverboundPlay().register(OcarinaZeldaPayload.TYPE, OcarinaZeldaPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaZeldaPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			context.server().execute(() -> beginZeldaSong(player));
		});

		PayloadTypeRegistry.serverboundPlay().register(OcarinaSunPayload.TYPE, OcarinaSunPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaSunPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			MinecraftServer server = context.server();
			server.execute(() -> beginSunSong(server, player));
		});

		PayloadTypeRegistry.serverboundPlay().register(OcarinaSariaPayload.TYPE, OcarinaSariaPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaSariaPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			context.server().execute(() -> beginSariaSong(player));
		});

		PayloadTypeRegistry.serverboundPlay().register(OcarinaHealingPayload.TYPE, OcarinaHealingPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaHealingPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			context.server().execute(() -> beginHealingSong(player));
		});

		PayloadTypeRegistry.serverboundPlay().register(OcarinaEponaPayload.TYPE, OcarinaEponaPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(OcarinaEponaPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			context.server().execute(() -> beginEponaSong(player));
		});

		// "yes" sends the next tip to the player who ran it. getPlayerOrException fails the
		// command for non-player sources such as the console. "no" succeeds without doing
		// anything, so clicking [No] simply ends the exchange.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
				Commands.literal("ocarina_saria")
						.then(Commands.literal("yes")
								.executes(context -> {
									ServerPlayer player = context.getSource().getPlayerOrException();
									sendNextSariaFact(player);
									return 1;
								}))
						.then(Commands.literal("no")
								.executes(context -> 1))));

		// Registers the ocarina under the path "dorveno" with a stack size of one, then adds it to
		// the Tools and Utilities creative tab.
		ITEM = registerItem(
				"dorveno",
				(itemProperties) -> new OcarinaOfTimeItem(itemProperties.stacksTo(1)),
				new Item.Properties());
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).register(output -> output.accept(ITEM));

		// All nine handlers run at the end of every server tick, in this order. Because pending
		// Epona songs tick before active horses, a horse summoned this tick is already checked in
		// the same tick.
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingReturns);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingStorms);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingZeldaBuffs);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingSun);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingSariaPrompts);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingHealingCircles);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingEponaSongs);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickPendingOcarinaCooldowns);
		ServerTickEvents.END_SERVER_TICK.register(OcarinaOfTime::tickActiveEponas);
	}

	/**
	 * Song of Time. It blinds the player and queues a teleport to their respawn point, together
	 * with a jump to dawn, 260 ticks later.
	 */
	private static void beginReturnSong(ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		// Clears any song already pending for this player before the new one is stored. For a
		// repeated Song of Time this must come before addEffect, because the cancel strips
		// blindness.
		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		// With a null player argument the level-up chime reaches everyone nearby, the player
		// included. The song itself is attached to the player by playSongSound.
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, SONG_OF_RETURN_SOUND);
		player.sendSystemMessage(Component.literal("You played the Song of Time!"), true);
		player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, RETURN_BLINDNESS_TICKS, 0, false, false, true));
		// The deadline is in the player's tickCount: a song started at tick 5000 teleports at
		// 5260.
		PENDING_RETURNS.put(player.getUUID(), new PendingReturn(player.tickCount + RETURN_BLINDNESS_TICKS));
	}

	/**
	 * Song of Storms. After 160 ticks it starts 6000 ticks of rain and thunder. The server
	 * argument is not used here.
	 */
	private static void beginStormsSong(MinecraftServer server, ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, SONG_OF_STORMS_SOUND);
		PENDING_STORMS.put(player.getUUID(), new PendingStorms(player.tickCount + SONG_OF_STORMS_DELAY_TICKS));
	}

	/**
	 * Zelda's Lullaby. It grants resistance, regeneration and strength once 260 ticks have passed.
	 */
	private static void beginZeldaSong(ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, ZELDA_SOUND);
		PENDING_ZELDA_BUFFS.put(player.getUUID(), new PendingZeldaBuffs(player.tickCount + ZELDA_SONG_TICKS));
	}

	/**
	 * Sun's Song. After 160 ticks it turns day into night, or night into dawn.
	 */
	private static void beginSunSong(MinecraftServer server, ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, SUN_SOUND);
		PENDING_SUN.put(player.getUUID(), new PendingSun(player.tickCount + SUN_SONG_DELAY_TICKS));
	}

	/**
	 * Saria's Song. The record starts with promptSent false, sends its prompt at +120 ticks and
	 * expires at +240.
	 */
	private static void beginSariaSong(ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, SARIA_SOUND);
		PENDING_SARIA_PROMPTS.put(player.getUUID(), new PendingSariaPrompt(
				player.tickCount + SARIA_PROMPT_DELAY_TICKS,
				player.tickCount + SARIA_SONG_TICKS,
				false));
	}

	/**
	 * Song of Healing. The active window runs from startTick to endTick inclusive: started at
	 * tickCount 1000, the circle works from 1160 through 1320.
	 */
	private static void beginHealingSong(ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, HEALING_SOUND);
		int startTick = player.tickCount + HEALING_MIDPOINT_DELAY_TICKS;
		PENDING_HEALING_CIRCLES.put(player.getUUID(), new PendingHealingCircle(
				startTick,
				startTick + HEALING_CIRCLE_DURATION_TICKS));
	}

	/**
	 * Epona's Song. horseId starts as null, and tickPendingEponaSongs fills it in after a
	 * successful summon.
	 */
	private static void beginEponaSong(ServerPlayer player) {
		if (player == null || player.isRemoved() || !isHoldingOcarina(player) || hasOcarinaOnCooldown(player)) {
			return;
		}

		cancelPendingSongs(player, true);
		scheduleOcarinaCooldownAfterGuiClose(player);
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS,
				0.9F,
				1.5F);
		playSongSound(player, EPONA_SOUND);
		PENDING_EPONA_SONGS.put(player.getUUID(), new PendingEponaSong(
				player.tickCount + EPONA_MIDPOINT_DELAY_TICKS,
				player.tickCount + EPONA_SONG_TICKS,
				null));
	}

	/**
	 * The cooldown is delayed rather than applied immediately. Until it lands,
	 * hasOcarinaOnCooldown still returns false, so a song started in those 40 ticks replaces this
	 * one and restarts the delay.
	 */
	private static void scheduleOcarinaCooldownAfterGuiClose(ServerPlayer player) {
		PENDING_OCARINA_COOLDOWNS.put(player.getUUID(), new PendingOcarinaCooldown(player.tickCount + SUCCESS_FLASH_TICKS));
	}

	/**
	 * Like the other pending handlers, it removes entries through the iterator while looping.
	 * Calling map.remove here would throw ConcurrentModificationException.
	 */
	private static void tickPendingReturns(MinecraftServer server) {
		if (PENDING_RETURNS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingReturn>> iterator = PENDING_RETURNS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingReturn> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved()) {
				iterator.remove();
				continue;
			}

			if (!isHoldingOcarina(player)) {
				// Passes the iterator so the helper can remove the current entry safely mid-loop.
				cancelReturnSong(player, iterator);
				continue;
			}

			PendingReturn pending = entry.getValue();
			if (player.tickCount < pending.teleportAfterTick()) {
				continue;
			}

			// Time is moved to dawn before the teleport. Blindness was given the same length as
			// the delay, so removing it here clears whatever ticks remain.
			makeDawn(server);
			teleportPlayerToSpawn(server, player);
			player.removeEffect(MobEffects.BLINDNESS);
			iterator.remove();
		}
	}

	private static void tickPendingStorms(MinecraftServer server) {
		if (PENDING_STORMS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingStorms>> iterator = PENDING_STORMS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingStorms> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved()) {
				iterator.remove();
				continue;
			}

			// Releasing the ocarina before the deadline stops the music and drops the storm
			// without changing the weather.
			if (!isHoldingOcarina(player)) {
				stopSongSound(player, id("song_of_storms"));
				iterator.remove();
				continue;
			}

			PendingStorms pending = entry.getValue();
			if (player.tickCount < pending.thunderAfterTick()) {
				continue;
			}

			// The arguments are clear-weather time 0, weather duration 6000, raining true and
			// thundering true.
			server.setWeatherParameters(0, SONG_OF_STORMS_THUNDER_TICKS, true, true);
			iterator.remove();
		}
	}

	/**
	 * Jumps forward to the next tick 1000 of the day, never backwards. Example: time 30500 gives
	 * dayTick 6500, which is past 1000, so it advances 24000 - 6500 + 1000 = 18500 to 49000. At
	 * exactly 1000 it advances 0.
	 */
	private static void makeDawn(MinecraftServer server) {
		ServerLevel overworld = server.overworld();
		long currentTime = overworld.getLevelData().getDayTime();
		long dayTick = Math.floorMod(currentTime, 24_000L);
		long ticksUntilDawn = dayTick <= DAWN_TICK ? (DAWN_TICK - dayTick) : (24_000L - dayTick + DAWN_TICK);
		long dawnTime = currentTime + ticksUntilDawn;

		for (ServerLevel level : server.getAllLevels()) {
			// The new absolute time is computed from the overworld and written to every level
			// whose data is ServerLevelData. Other levels are skipped.
			if (level.getLevelData() instanceof ServerLevelData levelData) {
				levelData.setDayTime(dawnTime);
			}
		}
	}

	/**
	 * Advances to the next dawn if it is night, otherwise to the next tick 13000. Example: dayTick
	 * 23500 is not night, so it moves 24000 - 23500 + 13000 = 13500 ticks ahead, to 13000 of the
	 * next day.
	 */
	private static void toggleDayNight(MinecraftServer server) {
		ServerLevel overworld = server.overworld();
		long currentTime = overworld.getLevelData().getDayTime();
		long dayTick = Math.floorMod(currentTime, 24_000L);
		long targetTimeOfDay = isNight(dayTick) ? DAWN_TICK : NIGHT_TICK;
		long ticksUntilTarget = dayTick <= targetTimeOfDay
				? (targetTimeOfDay - dayTick)
				: (24_000L - dayTick + targetTimeOfDay);
		long newTime = currentTime + ticksUntilTarget;

		for (ServerLevel level : server.getAllLevels()) {
			if (level.getLevelData() instanceof ServerLevelData levelData) {
				levelData.setDayTime(newTime);
			}
		}
	}

	/**
	 * Night is 13000 up to but not including 23000. Ticks 23000 to 23999 and 0 to 12999 count as
	 * day.
	 */
	private static boolean isNight(long dayTick) {
		return dayTick >= NIGHT_TICK && dayTick < 23_000L;
	}

	private static void tickPendingZeldaBuffs(MinecraftServer server) {
		if (PENDING_ZELDA_BUFFS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingZeldaBuffs>> iterator = PENDING_ZELDA_BUFFS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingZeldaBuffs> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved()) {
				iterator.remove();
				continue;
			}

			if (!isHoldingOcarina(player)) {
				stopSongSound(player, id("zelda"));
				iterator.remove();
				continue;
			}

			PendingZeldaBuffs pending = entry.getValue();
			if (player.tickCount < pending.applyAfterTick()) {
				continue;
			}

			// Regeneration is level II (amplifier 1), while resistance and strength are level I.
			// Ambient is false, particles are hidden and the effect icon is shown.
			player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, ZELDA_BUFF_TICKS, 0, false, false, true));
			player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ZELDA_BUFF_TICKS, 1, false, false, true));
			player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ZELDA_BUFF_TICKS, 0, false, false, true));
			iterator.remove();
		}
	}

	private static void tickPendingSun(MinecraftServer server) {
		if (PENDING_SUN.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingSun>> iterator = PENDING_SUN.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingSun> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved()) {
				iterator.remove();
				continue;
			}

			if (!isHoldingOcarina(player)) {
				stopSongSound(player, id("sun_song"));
				iterator.remove();
				continue;
			}

			PendingSun pending = entry.getValue();
			if (player.tickCount < pending.toggleAfterTick()) {
				continue;
			}

			// Only the first deadline reached in a tick matters to the time. If two players' Sun's
			// Songs finish in the same tick, the time toggles twice.
			toggleDayNight(server);
			iterator.remove();
		}
	}

	/**
	 * The expiry check runs before the prompt check, so the prompt is skipped if the record has
	 * already expired. setValue swaps the record in place, which HashMap entries allow during
	 * iteration.
	 */
	private static void tickPendingSariaPrompts(MinecraftServer server) {
		if (PENDING_SARIA_PROMPTS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingSariaPrompt>> iterator = PENDING_SARIA_PROMPTS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingSariaPrompt> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved()) {
				iterator.remove();
				continue;
			}

			if (!isHoldingOcarina(player)) {
				stopSongSound(player, id("saria_song"));
				iterator.remove();
				continue;
			}

			PendingSariaPrompt pending = entry.getValue();
			if (player.tickCount >= pending.finishAfterTick()) {
				iterator.remove();
				continue;
			}

			// promptSent keeps the prompt to a single message. The record stays until
			// finishAfterTick, so letting go of the ocarina before then still stops the music.
			if (!pending.promptSent() && player.tickCount >= pending.promptAfterTick()) {
				sendSariaPrompt(player);
				entry.setValue(new PendingSariaPrompt(pending.promptAfterTick(), pending.finishAfterTick(), true));
			}
		}
	}

	/**
	 * Builds one chat line with a green [Yes] and a red [No]. When clicked, they run the two
	 * branches of /ocarina_saria.
	 */
	private static void sendSariaPrompt(ServerPlayer player) {
		MutableComponent prompt = Component.literal("Would you like to Speak to Saria? ")
				.append(Component.literal("[Yes]")
						.withStyle(ChatFormatting.GREEN)
						.withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/ocarina_saria yes"))))
				.append(Component.literal(" "))
				.append(Component.literal("[No]")
						.withStyle(ChatFormatting.RED)
						.withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/ocarina_saria no"))));
		player.sendSystemMessage(prompt);
	}

	/**
	 * floorMod keeps the index inside the array while the stored counter stays unwrapped. With
	 * eight facts, index 7 stores 8, which wraps to 0 on the next call.
	 */
	private static void sendNextSariaFact(ServerPlayer player) {
		UUID playerId = player.getUUID();
		int factIndex = Math.floorMod(NEXT_SARIA_FACT_INDEX.getOrDefault(playerId, 0), SARIA_FACTS.length);
		NEXT_SARIA_FACT_INDEX.put(playerId, factIndex + 1);
		player.sendSystemMessage(Component.literal("Saria: " + SARIA_FACTS[factIndex]).withStyle(ChatFormatting.GREEN));
	}

	/**
	 * The player must be in a ServerLevel, because both the particle sends and the entity search
	 * need one. Otherwise the record is dropped.
	 */
	private static void tickPendingHealingCircles(MinecraftServer server) {
		if (PENDING_HEALING_CIRCLES.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingHealingCircle>> iterator = PENDING_HEALING_CIRCLES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingHealingCircle> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved() || !(player.level() instanceof ServerLevel level)) {
				iterator.remove();
				continue;
			}

			if (!isHoldingOcarina(player)) {
				cancelHealingSong(level, player);
				iterator.remove();
				continue;
			}

			PendingHealingCircle pending = entry.getValue();
			if (player.tickCount < pending.startTick()) {
				continue;
			}

			// Uses > rather than >=, so endTick itself is still an active tick.
			if (player.tickCount > pending.endTick()) {
				iterator.remove();
				continue;
			}

			spawnHealingCircleParticles(level, player);
			applyHealingCircle(level, player);
		}
	}

	/**
	 * Particles are sent on even player ticks only. Each burst places 40 points, 9 degrees apart,
	 * on the 2.5-block ring, 0.15 above the player's feet.
	 */
	private static void spawnHealingCircleParticles(ServerLevel level, ServerPlayer player) {
		if (player.tickCount % 2 != 0) {
			return;
		}

		double centerX = player.getX();
		double centerY = player.getY() + 0.15;
		double centerZ = player.getZ();
		for (int i = 0; i < 40; i++) {
			double angle = (Math.PI * 2.0 * i) / 40.0;
			double x = centerX + (Math.cos(angle) * HEALING_CIRCLE_RADIUS);
			double z = centerZ + (Math.sin(angle) * HEALING_CIRCLE_RADIUS);
			level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, centerY, z, 1, 0.02, 0.06, 0.02, 0.0);
		}
	}

	/**
	 * The box spans from 1 block below to 2.5 above the player; isInsideHealingCircle then trims
	 * its corners to a circle. getEntities excludes the player passed as its first argument, so
	 * the player is healed separately at the end.
	 */
	private static void applyHealingCircle(ServerLevel level, ServerPlayer player) {
		AABB area = new AABB(
				player.getX() - HEALING_CIRCLE_RADIUS,
				player.getY() - 1.0,
				player.getZ() - HEALING_CIRCLE_RADIUS,
				player.getX() + HEALING_CIRCLE_RADIUS,
				player.getY() + 2.5,
				player.getZ() + HEALING_CIRCLE_RADIUS);

		for (Entity entity : level.getEntities(player, area, candidate -> candidate instanceof LivingEntity)) {
			if (!(entity instanceof LivingEntity living) || !isInsideHealingCircle(player, living)) {
				continue;
			}

			// Hostiles are launched outward instead of healed, once for every tick they remain
			// inside the circle.
			if (living instanceof Enemy) {
				throwHostileOutOfHealingCircle(player, living);
				continue;
			}

			// The regeneration is refreshed every tick. The extra point of healing comes only on
			// player ticks divisible by 20, about once per second.
			living.addEffect(new MobEffectInstance(MobEffects.REGENERATION, HEALING_REGEN_TICKS, 1, false, false, true));
			if (player.tickCount % 20 == 0) {
				living.heal(1.0F);
			}
		}

		// Keep the player healed while active.
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, HEALING_REGEN_TICKS, 1, false, false, true));
		if (player.tickCount % 20 == 0) {
			player.heal(1.0F);
		}
	}

	/**
	 * Checks horizontal distance only; height is limited by the box. Example: dx 1.5 and dz 2 give
	 * 6.25, which is not above 2.5 squared = 6.25, so the entity counts as inside.
	 */
	private static boolean isInsideHealingCircle(ServerPlayer player, LivingEntity entity) {
		double dx = entity.getX() - player.getX();
		double dz = entity.getZ() - player.getZ();
		return (dx * dx) + (dz * dz) <= (HEALING_CIRCLE_RADIUS * HEALING_CIRCLE_RADIUS);
	}

	/**
	 * Pushes along the unit vector from the player to the hostile. A hostile 3 blocks east gets
	 * (1.15, 0.45, 0). One standing on the player's exact column is pushed along the look
	 * direction instead, and the 0.001 floor avoids dividing by zero when the player looks
	 * straight up or down.
	 */
	private static void throwHostileOutOfHealingCircle(ServerPlayer player, LivingEntity hostile) {
		double dx = hostile.getX() - player.getX();
		double dz = hostile.getZ() - player.getZ();
		double length = Math.sqrt((dx * dx) + (dz * dz));
		if (length < 0.001) {
			Vec3 look = player.getLookAngle();
			dx = look.x;
			dz = look.z;
			length = Math.max(0.001, Math.sqrt((dx * dx) + (dz * dz)));
		}

		double strength = 1.15;
		hostile.setDeltaMovement((dx / length) * strength, 0.45, (dz / length) * strength);
	}

	/**
	 * Stops the healing music and removes regeneration from the player and from every non-hostile
	 * living entity inside the circle. It uses the same box and distance test as
	 * applyHealingCircle.
	 */
	private static void cancelHealingSong(ServerLevel level, ServerPlayer player) {
		stopSongSound(player, id("song_of_healing"));
		player.removeEffect(MobEffects.REGENERATION);

		AABB area = new AABB(
				player.getX() - HEALING_CIRCLE_RADIUS,
				player.getY() - 1.0,
				player.getZ() - HEALING_CIRCLE_RADIUS,
				player.getX() + HEALING_CIRCLE_RADIUS,
				player.getY() + 2.5,
				player.getZ() + HEALING_CIRCLE_RADIUS);

		for (Entity entity : level.getEntities(player, area, candidate -> candidate instanceof LivingEntity)) {
			if (!(entity instanceof LivingEntity living) || living instanceof Enemy) {
				continue;
			}
			if (isInsideHealingCircle(player, living)) {
				living.removeEffect(MobEffects.REGENERATION);
			}
		}
	}

	private static void tickPendingEponaSongs(MinecraftServer server) {
		if (PENDING_EPONA_SONGS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingEponaSong>> iterator = PENDING_EPONA_SONGS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingEponaSong> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved() || !(player.level() instanceof ServerLevel level)) {
				iterator.remove();
				continue;
			}

			// The record is read before the holding check so the cancel path knows whether a horse
			// has already been summoned.
			PendingEponaSong pending = entry.getValue();
			if (!isHoldingOcarina(player)) {
				stopSongSound(player, id("epona_song"));
				if (pending.horseId() != null) {
					removeActiveEpona(player.getUUID(), server);
				}
				iterator.remove();
				continue;
			}

			// Past finishAfterTick the song record is dropped, but the horse stays. From then on
			// it is tracked only in ACTIVE_EPONAS.
			if (player.tickCount >= pending.finishAfterTick()) {
				iterator.remove();
				continue;
			}

			// If summonEpona returns null, horseId stays null, and the summon is tried again on
			// each tick until finishAfterTick.
			if (pending.horseId() == null && player.tickCount >= pending.summonAfterTick()) {
				UUID horseId = summonEpona(server, level, player, server.getTickCount());
				entry.setValue(new PendingEponaSong(pending.summonAfterTick(), pending.finishAfterTick(), horseId));
			}
		}
	}

	/**
	 * Returns the player's existing horse if it is still in a loaded level, so each player has at
	 * most one tracked horse. A stale entry is dropped and a new horse is built, with its expiry
	 * set in server ticks.
	 */
	private static UUID summonEpona(MinecraftServer server, ServerLevel level, ServerPlayer player, int currentServerTick) {
		UUID playerId = player.getUUID();
		ActiveEpona current = ACTIVE_EPONAS.get(playerId);
		if (current != null) {
			Entity existing = findEntityByUuid(server, current.horseId());
			if (existing != null && !existing.isRemoved()) {
				return current.horseId();
			}
			ACTIVE_EPONAS.remove(playerId);
		}

		Horse horse = createBrownHorse(level, player);
		if (horse == null) {
			return null;
		}

		Vec3 look = player.getLookAngle();
		// Places the horse 2 blocks ahead on the horizontal plane. Example: look x 0.3 and z 0.4
		// give length 0.5 and an offset of (1.2, 1.6). The 0.001 floor covers a player looking
		// straight up or down.
		double length = Math.max(0.001, Math.sqrt((look.x * look.x) + (look.z * look.z)));
		double spawnX = player.getX() + ((look.x / length) * 2.0);
		double spawnZ = player.getZ() + ((look.z / length) * 2.0);
		horse.snapTo(spawnX, player.getY(), spawnZ, player.getYRot(), 0.0F);
		horse.setTamed(true);
		horse.setOwner(player);
		horse.setCustomName(Component.literal("Epona"));
		horse.setCustomNameVisible(true);
		horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));

		// The max-health base is raised before setHealth, because setHealth clamps to the current
		// maximum. Otherwise the horse would be capped at its default maximum.
		AttributeInstance maxHealth = horse.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth != null) {
			maxHealth.setBaseValue(EPONA_MAX_HEALTH);
		}
		horse.setHealth((float) EPONA_MAX_HEALTH);
		horse.addTag("ocarina_epona");

		// The horse is tracked only if the level accepted it. Otherwise null is returned and the
		// caller retries on the next tick.
		if (level.addFreshEntity(horse)) {
			ACTIVE_EPONAS.put(playerId, new ActiveEpona(horse.getUUID(), currentServerTick + EPONA_DURATION_TICKS));
			level.sendParticles(ParticleTypes.HAPPY_VILLAGER, horse.getX(), horse.getY() + 1.0, horse.getZ(), 28, 0.6, 0.5, 0.6, 0.05);
			return horse.getUUID();
		}
		return null;
	}

	/**
	 * Creates up to 64 horses, letting finalizeSpawn roll a variant for each. It returns the first
	 * brown one; otherwise the first horse created; null only if no attempt produced a Horse. None
	 * of the rejected horses are added to the world.
	 */
	private static Horse createBrownHorse(ServerLevel level, ServerPlayer player) {
		Horse fallback = null;
		for (int attempt = 0; attempt < 64; attempt++) {
			Entity entity = EntityType.HORSE.create(level, EntitySpawnReason.TRIGGERED);
			if (!(entity instanceof Horse horse)) {
				continue;
			}

			horse.finalizeSpawn(level, level.getCurrentDifficultyAt(player.blockPosition()), EntitySpawnReason.TRIGGERED, null);
			if (horse.getVariant() == Variant.BROWN) {
				return horse;
			}
			if (fallback == null) {
				fallback = horse;
			}
		}
		return fallback;
	}

	/**
	 * Compares against the server tick, matching removeAfterServerTick. An entry whose horse is
	 * not found in any level is dropped; a found horse is discarded once its time is up.
	 */
	private static void tickActiveEponas(MinecraftServer server) {
		if (ACTIVE_EPONAS.isEmpty()) {
			return;
		}

		int currentTick = server.getTickCount();
		Iterator<Map.Entry<UUID, ActiveEpona>> iterator = ACTIVE_EPONAS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, ActiveEpona> entry = iterator.next();
			ActiveEpona active = entry.getValue();
			Entity horse = findEntityByUuid(server, active.horseId());
			if (horse == null || horse.isRemoved()) {
				iterator.remove();
				continue;
			}

			if (currentTick >= active.removeAfterServerTick()) {
				horse.discard();
				iterator.remove();
			}
		}
	}

	/**
	 * Removes the tracking entry first, then discards the horse if it is still present. Does
	 * nothing when the player has no tracked horse.
	 */
	private static void removeActiveEpona(UUID playerId, MinecraftServer server) {
		ActiveEpona active = ACTIVE_EPONAS.remove(playerId);
		if (active == null) {
			return;
		}

		Entity horse = findEntityByUuid(server, active.horseId());
		if (horse != null && !horse.isRemoved()) {
			horse.discard();
		}
	}

	/**
	 * Linear scan over every entity of every level, run for each tracked horse on every tick.
	 * Returns null for a null server or id, or when nothing matches.
	 */
	private static Entity findEntityByUuid(MinecraftServer server, UUID entityId) {
		if (server == null || entityId == null) {
			return null;
		}

		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.getAllEntities()) {
				if (entityId.equals(entity.getUUID())) {
					return entity;
				}
			}
		}
		return null;
	}

	/**
	 * The ocarina counts in either the main hand or the offhand.
	 */
	private static boolean isHoldingOcarina(ServerPlayer player) {
		return player.getMainHandItem().is(ITEM) || player.getOffhandItem().is(ITEM);
	}

	/**
	 * Only held ocarina stacks are checked, so this returns false when neither hand holds one.
	 */
	private static boolean hasOcarinaOnCooldown(ServerPlayer player) {
		ItemStack mainHand = player.getMainHandItem();
		ItemStack offhand = player.getOffhandItem();
		return (mainHand.is(ITEM) && player.getCooldowns().isOnCooldown(mainHand))
				|| (offhand.is(ITEM) && player.getCooldowns().isOnCooldown(offhand));
	}

	private static void tickPendingOcarinaCooldowns(MinecraftServer server) {
		if (PENDING_OCARINA_COOLDOWNS.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<UUID, PendingOcarinaCooldown>> iterator = PENDING_OCARINA_COOLDOWNS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingOcarinaCooldown> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || player.isRemoved()) {
				iterator.remove();
				continue;
			}

			// The holding state is not checked here, so the cooldown lands even if the player has
			// put the ocarina away.
			PendingOcarinaCooldown pending = entry.getValue();
			if (player.tickCount < pending.applyAfterTick()) {
				continue;
			}

			applyOcarinaCooldown(player);
			iterator.remove();
		}
	}

	/**
	 * Picks the main-hand stack, then the offhand stack, and otherwise a fresh stack of the item,
	 * so a cooldown is still recorded for it.
	 */
	private static void applyOcarinaCooldown(ServerPlayer player) {
		ItemStack ocarinaStack = player.getMainHandItem().is(ITEM)
				? player.getMainHandItem()
				: (player.getOffhandItem().is(ITEM) ? player.getOffhandItem() : new ItemStack(ITEM));
		player.getCooldowns().addCooldown(ocarinaStack, OCARINA_COOLDOWN_TICKS);
	}

	/**
	 * Removes every pending song record for the player. Return blindness is removed regardless of
	 * stopSounds, but the healing cleanup and the horse removal happen only when stopSounds is
	 * true. The cooldown map and a horse whose song already finished are left alone.
	 */
	private static void cancelPendingSongs(ServerPlayer player, boolean stopSounds) {
		UUID playerId = player.getUUID();

		if (PENDING_RETURNS.remove(playerId) != null) {
			player.removeEffect(MobEffects.BLINDNESS);
			if (stopSounds) {
				stopSongSound(player, id("song_of_return"));
			}
		}
		if (PENDING_STORMS.remove(playerId) != null && stopSounds) {
			stopSongSound(player, id("song_of_storms"));
		}
		if (PENDING_ZELDA_BUFFS.remove(playerId) != null && stopSounds) {
			stopSongSound(player, id("zelda"));
		}
		if (PENDING_SUN.remove(playerId) != null && stopSounds) {
			stopSongSound(player, id("sun_song"));
		}
		if (PENDING_SARIA_PROMPTS.remove(playerId) != null && stopSounds) {
			stopSongSound(player, id("saria_song"));
		}
		if (PENDING_HEALING_CIRCLES.remove(playerId) != null && stopSounds) {
			if (player.level() instanceof ServerLevel level) {
				cancelHealingSong(level, player);
			} else {
				stopSongSound(player, id("song_of_healing"));
			}
		}
		PendingEponaSong eponaSong = PENDING_EPONA_SONGS.remove(playerId);
		if (eponaSong != null && stopSounds) {
			stopSongSound(player, id("epona_song"));
			if (eponaSong.horseId() != null) {
				removeActiveEpona(playerId, player.level().getServer());
			}
		}
	}

	/**
	 * Takes the loop's iterator so the entry can be removed while tickPendingReturns is still
	 * iterating.
	 */
	private static void cancelReturnSong(ServerPlayer player, Iterator<Map.Entry<UUID, PendingReturn>> iterator) {
		player.removeEffect(MobEffects.BLINDNESS);
		stopSongSound(player, id("song_of_return"));
		iterator.remove();
	}

	/**
	 * Sent only to this player's client, on the RECORDS source that playSongSound uses, so just
	 * this song id is stopped there.
	 */
	private static void stopSongSound(ServerPlayer player, Identifier soundId) {
		player.connection.send(new ClientboundStopSoundPacket(soundId, SoundSource.RECORDS));
	}

	/**
	 * Attached to the player entity, so the song moves with them. The null exclusion lets nearby
	 * players hear it too.
	 */
	private static void playSongSound(ServerPlayer player, SoundEvent sound) {
		player.level().playSound(null, player, sound, SoundSource.RECORDS, 1.0F, 1.0F);
	}

	/**
	 * Sends the player to the respawn position the game resolves for them. The server argument is
	 * not used.
	 */
	private static void teleportPlayerToSpawn(MinecraftServer server, ServerPlayer player) {
		TeleportTransition transition = player.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING);
		player.teleport(transition);
	}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	/**
	 * The properties get their registry key before the factory builds the item, so the item and
	 * its registry entry share the id id(path). Returns the registered instance.
	 */
	private static <T extends Item> T registerItem(
			String path,
			Function<Item.Properties, T> itemFactory,
			Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(path));
		Item.Properties keyedProperties = properties.setId(key);
		T item = itemFactory.apply(keyedProperties);
		return Registry.register(BuiltInRegistries.ITEM, key, item);
	}

	/**
	 * Teleport deadline, in player tickCount.
	 */
	private record PendingReturn(int teleportAfterTick) {
	}

	/**
	 * Weather-change deadline, in player tickCount.
	 */
	private record PendingStorms(int thunderAfterTick) {
	}

	/**
	 * Buff deadline, in player tickCount.
	 */
	private record PendingZeldaBuffs(int applyAfterTick) {
	}

	/**
	 * Day/night toggle deadline, in player tickCount.
	 */
	private record PendingSun(int toggleAfterTick) {
	}

	/**
	 * Prompt time and expiry, in player tickCount. promptSent flips to true once the chat prompt
	 * has gone out.
	 */
	private record PendingSariaPrompt(int promptAfterTick, int finishAfterTick, boolean promptSent) {
	}

	/**
	 * Inclusive active window of the healing circle, in player tickCount.
	 */
	private record PendingHealingCircle(int startTick, int endTick) {
	}

	/**
	 * Summon time and expiry, in player tickCount. horseId stays null until a summon succeeds.
	 */
	private record PendingEponaSong(int summonAfterTick, int finishAfterTick, UUID horseId) {
	}

	/**
	 * The tickCount at which the 600-tick item cooldown is applied.
	 */
	private record PendingOcarinaCooldown(int applyAfterTick) {
	}

	/**
	 * A summoned horse and the server tick at which tickActiveEponas discards it.
	 */
	private record ActiveEpona(UUID horseId, int removeAfterServerTick) {
	}
}
