// Stand-in for Minecraft's ServerPlayer: the server's player, with its connection, the messages it got, respawn and teleport.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * Messages are kept in a list, not sent to the client.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    /** With no bed or anchor set, the respawn position is the spawn of the player's level. */
    public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, TeleportTransition.PostTeleportTransition after) {
        BlockPos spawn = level().getLevelData().spawn;
        return new TeleportTransition(level(), new Vec3(spawn.x() + 0.5, spawn.y(), spawn.z() + 0.5), after);
    }

    /**
     * Keeps the current yaw and zeroes the pitch, where Minecraft takes both rotations from the
     * transition.
     */
    public void teleport(TeleportTransition transition) {
        level = transition.newLevel();
        snapTo(transition.position().x, transition.position().y, transition.position().z, getYRot(), 0.0F);
        transition.postTeleportTransition().onTransition(this);
    }
}
